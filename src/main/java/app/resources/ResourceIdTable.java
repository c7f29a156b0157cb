/*
 * Holds integer ids in public static arrays, and after many arrays a run of int constants that
 * each give a position inside the array whose name they extend. There are no methods and no shared
 * mutable logic; a reader picks an array and uses a matching position constant to address one
 * entry in it. The same id often sits at different positions in different arrays, so a position
 * constant is only valid against its own array. Because positions are hard-coded, inserting,
 * removing or reordering an id shifts every later entry, and every constant after that point must
 * be renumbered to match.
 */
package app.resources;

/** Attribute id arrays, each followed by the positions of single attributes within it. */
public abstract class ResourceIdTable {

    /**
     * Holds 29 ids in ascending order, with position constants for 16 of them; positions 4 to 6,
     * 8, 11, 12, 14, 16, 18, 19, 21, 23 and 24 have none. For example the id 2130837653 sits at
     * position 13, the slot named by the constant of that index.
     */
    public static final int ATTRS_7F020031_29[] =
            {2130837553, 2130837554, 2130837555, 2130837610, 2130837611, 2130837612, 2130837613, 2130837614,
                    2130837615, 2130837618, 2130837623, 2130837624, 2130837635, 2130837653, 2130837654, 2130837655,
                    2130837656, 2130837657, 2130837662, 2130837665, 2130837739, 2130837746, 2130837759, 2130837762,
                    2130837763, 2130837795, 2130837798, 2130837826, 2130837835};
    public static final int ATTRS_7F020031_29_INDEX_0 = 0;
    public static final int ATTRS_7F020031_29_INDEX_1 = 1;
    public static final int ATTRS_7F020031_29_INDEX_2 = 2;
    public static final int ATTRS_7F020031_29_INDEX_3 = 3;
    /**
     * The constants skip from 3 to 7 here, so positions 4 to 6 can only be reached by a literal
     * offset.
     */
    public static final int ATTRS_7F020031_29_INDEX_7 = 7;
    public static final int ATTRS_7F020031_29_INDEX_9 = 9;
    public static final int ATTRS_7F020031_29_INDEX_10 = 10;
    public static final int ATTRS_7F020031_29_INDEX_13 = 13;
    public static final int ATTRS_7F020031_29_INDEX_15 = 15;
    public static final int ATTRS_7F020031_29_INDEX_17 = 17;
    public static final int ATTRS_7F020031_29_INDEX_20 = 20;
    public static final int ATTRS_7F020031_29_INDEX_22 = 22;
    public static final int ATTRS_7F020031_29_INDEX_25 = 25;
    public static final int ATTRS_7F020031_29_INDEX_26 = 26;
    public static final int ATTRS_7F020031_29_INDEX_27 = 27;
    /**
     * Position 28 is the last slot, one below the length of 29; any larger constant would point
     * outside the array.
     */
    public static final int ATTRS_7F020031_29_INDEX_28 = 28;

    /**
     * Its only id, 16842931, also leads the seven- and four-entry arrays whose names share this
     * prefix, so that value is at position 0 in all three.
     */
    public static final int ATTRS_010100B3_1[] =
            {16842931};
    public static final int ATTRS_010100B3_1_INDEX_0 = 0;

    /**
     * With a single entry, the only valid position constant is 0.
     */
    public static final int ATTRS_0101013F_1[] =
            {16843071};
    public static final int ATTRS_0101013F_1_INDEX_0 = 0;

    /**
     * Zero-length array with no valid position, so no constant follows it, and reading any entry
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int ATTRS_EMPTY[] =
            new int[0];

    /**
     * Six ids whose first two equal the first two of the 29-entry array above, yet 2130837653 is
     * at position 3 here against 13 there. This is why a constant from one array cannot index
     * another. Position 1 has no constant.
     */
    public static final int ATTRS_7F020031_6[] =
            {2130837553, 2130837554, 2130837591, 2130837653, 2130837798, 2130837835};
    public static final int ATTRS_7F020031_6_INDEX_0 = 0;
    public static final int ATTRS_7F020031_6_INDEX_2 = 2;
    public static final int ATTRS_7F020031_6_INDEX_3 = 3;
    public static final int ATTRS_7F020031_6_INDEX_4 = 4;
    public static final int ATTRS_7F020031_6_INDEX_5 = 5;

    /**
     * Two ids, with no position constants after them.
     */
    public static final int ATTRS_7F020085_2[] =
            {2130837637, 2130837663};

    /**
     * Eight ids: one lower-range id followed by seven upper-range ones, with no position
     * constants.
     */
    public static final int ATTRS_010100F2_8[] =
            {16842994, 2130837572, 2130837573, 2130837730, 2130837731, 2130837743, 2130837784, 2130837785};

    /**
     * Four ids; constants exist for positions 1 to 3 but not 0, so the leading id 16843033 has no
     * named slot.
     */
    public static final int ATTRS_01010119_4[] =
            {16843033, 2130837790, 2130837824, 2130837825};
    public static final int ATTRS_01010119_4_INDEX_1 = 1;
    public static final int ATTRS_01010119_4_INDEX_2 = 2;
    public static final int ATTRS_01010119_4_INDEX_3 = 3;

    /**
     * Same shape as the array above, one lower-range id then three upper-range ones, but with no
     * position constants.
     */
    public static final int ATTRS_01010142_4[] =
            {16843074, 2130837821, 2130837822, 2130837823};

    /**
     * Seven ids, all from the lower range, each with its own constant 0 to 6.
     */
    public static final int ATTRS_01010034_7[] =
            {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int ATTRS_01010034_7_INDEX_0 = 0;
    public static final int ATTRS_01010034_7_INDEX_1 = 1;
    public static final int ATTRS_01010034_7_INDEX_2 = 2;
    public static final int ATTRS_01010034_7_INDEX_3 = 3;
    public static final int ATTRS_01010034_7_INDEX_4 = 4;
    public static final int ATTRS_01010034_7_INDEX_5 = 5;
    public static final int ATTRS_01010034_7_INDEX_6 = 6;

    /**
     * Eleven ids that share the leading id 16842804 with the seven-entry array above. Constants
     * cover positions 1 to 6, 8 and 9, leaving 0, 7 and 10 unnamed. Position 7 holds 2130837640
     * and position 10 holds 2130837804, which the 13-entry array further down names at 11 and 12.
     */
    public static final int ATTRS_01010034_11[] =
            {16842804, 2130837548, 2130837549, 2130837550, 2130837551, 2130837552, 2130837638, 2130837640,
                    2130837669, 2130837727, 2130837804};
    public static final int ATTRS_01010034_11_INDEX_1 = 1;
    public static final int ATTRS_01010034_11_INDEX_2 = 2;
    public static final int ATTRS_01010034_11_INDEX_3 = 3;
    public static final int ATTRS_01010034_11_INDEX_4 = 4;
    public static final int ATTRS_01010034_11_INDEX_5 = 5;
    public static final int ATTRS_01010034_11_INDEX_6 = 6;
    public static final int ATTRS_01010034_11_INDEX_8 = 8;
    public static final int ATTRS_01010034_11_INDEX_9 = 9;

    /**
     * The largest array at 121 ids: two lower-range ids, then 119 upper-range ones in ascending
     * order. No position constants follow, so no single entry has a named offset.
     */
    public static final int ATTRS_01010057_121[] =
            {16842839, 16842926, 2130837504, 2130837505, 2130837506, 2130837507, 2130837508, 2130837509,
                    2130837510, 2130837511, 2130837512, 2130837513, 2130837514, 2130837515, 2130837516, 2130837518,
                    2130837519, 2130837520, 2130837521, 2130837522, 2130837523, 2130837524, 2130837525, 2130837526,
                    2130837527, 2130837528, 2130837529, 2130837530, 2130837531, 2130837532, 2130837533, 2130837534,
                    2130837537, 2130837538, 2130837539, 2130837540, 2130837541, 2130837547, 2130837563, 2130837566,
                    2130837567, 2130837568, 2130837569, 2130837570, 2130837574, 2130837575, 2130837579, 2130837580,
                    2130837595, 2130837596, 2130837597, 2130837598, 2130837599, 2130837600, 2130837601, 2130837602,
                    2130837603, 2130837604, 2130837616, 2130837620, 2130837621, 2130837622, 2130837625, 2130837627,
                    2130837630, 2130837631, 2130837632, 2130837633, 2130837634, 2130837655, 2130837661, 2130837728,
                    2130837729, 2130837732, 2130837733, 2130837734, 2130837735, 2130837736, 2130837737, 2130837738,
                    2130837755, 2130837756, 2130837757, 2130837758, 2130837760, 2130837767, 2130837768, 2130837769,
                    2130837770, 2130837773, 2130837774, 2130837775, 2130837776, 2130837787, 2130837788, 2130837802,
                    2130837805, 2130837806, 2130837807, 2130837808, 2130837809, 2130837810, 2130837811, 2130837812,
                    2130837813, 2130837814, 2130837836, 2130837837, 2130837838, 2130837839, 2130837853, 2130837855,
                    2130837856, 2130837857, 2130837858, 2130837859, 2130837860, 2130837861, 2130837862, 2130837863,
                    2130837864};

    /**
     * One-entry array whose only constant is position 0.
     */
    public static final int ATTRS_7F020026_1[] =
            {2130837542};
    public static final int ATTRS_7F020026_1_INDEX_0 = 0;

    /**
     * Five ids, three lower-range then two upper-range; constants name positions 0, 1 and 3 and
     * skip 2 and 4.
     */
    public static final int ATTRS_010101A5_5[] =
            {16843173, 16843551, 16844359, 2130837543, 2130837668};
    public static final int ATTRS_010101A5_5_INDEX_0 = 0;
    public static final int ATTRS_010101A5_5_INDEX_1 = 1;
    public static final int ATTRS_010101A5_5_INDEX_3 = 3;

    /**
     * Three ids, one lower-range then two upper-range, with no position constants.
     */
    public static final int ATTRS_01010107_3[] =
            {16843015, 2130837576, 2130837577};

    public static final int ATTRS_7F0200A3_2[] =
            {2130837667, 2130837792};

    /**
     * Seven ids led by 16842931, the same leading id as the one- and four-entry arrays of this
     * prefix; no constants follow here.
     */
    public static final int ATTRS_010100B3_7[] =
            {16842931, 2130837671, 2130837672, 2130837673, 2130837715, 2130837724, 2130837725};

    /**
     * Eight upper-range ids with no position constants.
     */
    public static final int ATTRS_7F020029_8[] =
            {2130837545, 2130837546, 2130837558, 2130837594, 2130837628, 2130837651, 2130837786, 2130837817};

    /**
     * Seven consecutive ids, 2130837641 through 2130837647, so position p holds 2130837641 + p;
     * position 4, for example, holds 2130837645. No constants name the positions.
     */
    public static final int ATTRS_7F020089_7[] =
            {2130837641, 2130837642, 2130837643, 2130837644, 2130837645, 2130837646, 2130837647};

    /**
     * Ten ids, five lower-range then five upper-range, with no position constants.
     */
    public static final int ATTRS_01010532_10[] =
            {16844082, 16844083, 16844095, 16844143, 16844144, 2130837639, 2130837648, 2130837649, 2130837650,
                    2130837846};

    /**
     * Nine ids with a constant for every position 0 to 8. The id 2130837624 at position 5 also
     * sits at position 11 of the first 29-entry array.
     */
    public static final int ATTRS_010100AF_9[] =
            {16842927, 16842948, 16843046, 16843047, 16843048, 2130837624, 2130837626, 2130837742, 2130837782};
    public static final int ATTRS_010100AF_9_INDEX_0 = 0;
    public static final int ATTRS_010100AF_9_INDEX_1 = 1;
    public static final int ATTRS_010100AF_9_INDEX_2 = 2;
    public static final int ATTRS_010100AF_9_INDEX_3 = 3;
    public static final int ATTRS_010100AF_9_INDEX_4 = 4;
    public static final int ATTRS_010100AF_9_INDEX_5 = 5;
    public static final int ATTRS_010100AF_9_INDEX_6 = 6;
    public static final int ATTRS_010100AF_9_INDEX_7 = 7;
    public static final int ATTRS_010100AF_9_INDEX_8 = 8;

    /**
     * Four ids with constants only for positions 0 and 3; 16842931 at position 0 is shared with
     * the other arrays of this prefix.
     */
    public static final int ATTRS_010100B3_4[] =
            {16842931, 16842996, 16842997, 16843137};
    public static final int ATTRS_010100B3_4_INDEX_0 = 0;
    public static final int ATTRS_010100B3_4_INDEX_3 = 3;

    /**
     * Two ids, both named by constants.
     */
    public static final int ATTRS_010102AC_2[] =
            {16843436, 16843437};
    public static final int ATTRS_010102AC_2_INDEX_0 = 0;
    public static final int ATTRS_010102AC_2_INDEX_1 = 1;

    /**
     * Six ids, each named by a constant. Five of them recur in the 23-entry array below at shifted
     * positions; 16843156, for instance, is position 2 here and 4 there. The id 16843232 at
     * position 5 does not appear there at all.
     */
    public static final int ATTRS_0101000E_6[] =
            {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int ATTRS_0101000E_6_INDEX_0 = 0;
    public static final int ATTRS_0101000E_6_INDEX_1 = 1;
    public static final int ATTRS_0101000E_6_INDEX_2 = 2;
    public static final int ATTRS_0101000E_6_INDEX_3 = 3;
    public static final int ATTRS_0101000E_6_INDEX_4 = 4;
    public static final int ATTRS_0101000E_6_INDEX_5 = 5;

    /**
     * 23 ids with a constant for every position 0 to 22: 13 lower-range ids followed by 10
     * upper-range ones.
     */
    public static final int ATTRS_01010002_23[] =
            {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                    16843235, 16843236, 16843237, 16843375, 2130837517, 2130837535, 2130837536, 2130837544, 2130837609,
                    2130837658, 2130837659, 2130837749, 2130837781, 2130837840};
    public static final int ATTRS_01010002_23_INDEX_0 = 0;
    public static final int ATTRS_01010002_23_INDEX_1 = 1;
    public static final int ATTRS_01010002_23_INDEX_2 = 2;
    public static final int ATTRS_01010002_23_INDEX_3 = 3;
    public static final int ATTRS_01010002_23_INDEX_4 = 4;
    public static final int ATTRS_01010002_23_INDEX_5 = 5;
    public static final int ATTRS_01010002_23_INDEX_6 = 6;
    public static final int ATTRS_01010002_23_INDEX_7 = 7;
    public static final int ATTRS_01010002_23_INDEX_8 = 8;
    public static final int ATTRS_01010002_23_INDEX_9 = 9;
    public static final int ATTRS_01010002_23_INDEX_10 = 10;
    public static final int ATTRS_01010002_23_INDEX_11 = 11;
    public static final int ATTRS_01010002_23_INDEX_12 = 12;
    public static final int ATTRS_01010002_23_INDEX_13 = 13;
    public static final int ATTRS_01010002_23_INDEX_14 = 14;
    public static final int ATTRS_01010002_23_INDEX_15 = 15;
    public static final int ATTRS_01010002_23_INDEX_16 = 16;
    public static final int ATTRS_01010002_23_INDEX_17 = 17;
    public static final int ATTRS_01010002_23_INDEX_18 = 18;
    public static final int ATTRS_01010002_23_INDEX_19 = 19;
    public static final int ATTRS_01010002_23_INDEX_20 = 20;
    public static final int ATTRS_01010002_23_INDEX_21 = 21;
    /**
     * Position 22 is the last valid slot for a length of 23.
     */
    public static final int ATTRS_01010002_23_INDEX_22 = 22;

    /**
     * Nine ids, with constants only for positions 1, 5, 7 and 8.
     */
    public static final int ATTRS_010100AE_9[] =
            {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130837761, 2130837793};
    public static final int ATTRS_010100AE_9_INDEX_1 = 1;
    public static final int ATTRS_010100AE_9_INDEX_5 = 5;
    public static final int ATTRS_010100AE_9_INDEX_7 = 7;
    public static final int ATTRS_010100AE_9_INDEX_8 = 8;

    /**
     * Three ids; constants cover positions 0 and 2. The id 16843126 at position 0 is also the
     * second entry, position 1, of the five-entry array further down.
     */
    public static final int ATTRS_01010176_3[] =
            {16843126, 16843465, 2130837750};
    public static final int ATTRS_01010176_3_INDEX_0 = 0;
    public static final int ATTRS_01010176_3_INDEX_2 = 2;

    /**
     * One-entry array with no position-0 constant after it, unlike the other one-entry arrays
     * here.
     */
    public static final int ATTRS_7F02011F_1[] =
            {2130837791};

    /**
     * Two ids, both named by constants.
     */
    public static final int ATTRS_7F0200F7_2[] =
            {2130837751, 2130837754};
    public static final int ATTRS_7F0200F7_2_INDEX_0 = 0;
    public static final int ATTRS_7F0200F7_2_INDEX_1 = 1;

    /**
     * 17 ids, four lower-range then 13 upper-range, with no position constants.
     */
    public static final int ATTRS_010100DA_17[] =
            {16842970, 16843039, 16843296, 16843364, 2130837590, 2130837605, 2130837619, 2130837652,
                    2130837660, 2130837670, 2130837764, 2130837765, 2130837771, 2130837772, 2130837794, 2130837799,
                    2130837854};

    /**
     * Five ids without constants. The last id, 2130837759, also appears at position 22 of the
     * first 29-entry array and at position 16 of the second.
     */
    public static final int ATTRS_010100B2_5[] =
            {16842930, 16843126, 16843131, 16843362, 2130837759};

    /**
     * 14 ids, three lower-range then eleven upper-range, with no position constants.
     */
    public static final int ATTRS_01010124_14[] =
            {16843044, 16843045, 16843074, 2130837783, 2130837789, 2130837800, 2130837801, 2130837803,
                    2130837818, 2130837819, 2130837820, 2130837843, 2130837844, 2130837845};

    /**
     * 13 ids; constants name positions 0 to 5 and 10 to 12, leaving 6 to 9 unnamed. Positions 11
     * and 12 hold the same ids found at positions 7 and 10 of the eleven-entry array above.
     */
    public static final int ATTRS_01010095_13[] =
            {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                    16843108, 16843692, 2130837640, 2130837804};
    public static final int ATTRS_01010095_13_INDEX_0 = 0;
    public static final int ATTRS_01010095_13_INDEX_1 = 1;
    public static final int ATTRS_01010095_13_INDEX_2 = 2;
    public static final int ATTRS_01010095_13_INDEX_3 = 3;
    public static final int ATTRS_01010095_13_INDEX_4 = 4;
    public static final int ATTRS_01010095_13_INDEX_5 = 5;
    public static final int ATTRS_01010095_13_INDEX_10 = 10;
    public static final int ATTRS_01010095_13_INDEX_11 = 11;
    public static final int ATTRS_01010095_13_INDEX_12 = 12;

    /**
     * 29 ids with constants for every position except 1. The run 2130837610 to 2130837615 sits at
     * positions 5 to 10 here but 3 to 8 in the first 29-entry array, so equal lengths do not make
     * the two arrays' constants interchangeable.
     */
    public static final int ATTRS_010100AF_29[] =
            {16842927, 16843072, 2130837571, 2130837592, 2130837593, 2130837610, 2130837611, 2130837612,
                    2130837613, 2130837614, 2130837615, 2130837739, 2130837740, 2130837741, 2130837744, 2130837745,
                    2130837759, 2130837795, 2130837796, 2130837797, 2130837826, 2130837827, 2130837828, 2130837829,
                    2130837830, 2130837831, 2130837832, 2130837833, 2130837834};
    public static final int ATTRS_010100AF_29_INDEX_0 = 0;
    public static final int ATTRS_010100AF_29_INDEX_2 = 2;
    public static final int ATTRS_010100AF_29_INDEX_3 = 3;
    public static final int ATTRS_010100AF_29_INDEX_4 = 4;
    public static final int ATTRS_010100AF_29_INDEX_5 = 5;
    public static final int ATTRS_010100AF_29_INDEX_6 = 6;
    public static final int ATTRS_010100AF_29_INDEX_7 = 7;
    public static final int ATTRS_010100AF_29_INDEX_8 = 8;
    public static final int ATTRS_010100AF_29_INDEX_9 = 9;
    public static final int ATTRS_010100AF_29_INDEX_10 = 10;
    public static final int ATTRS_010100AF_29_INDEX_11 = 11;
    public static final int ATTRS_010100AF_29_INDEX_12 = 12;
    public static final int ATTRS_010100AF_29_INDEX_13 = 13;
    public static final int ATTRS_010100AF_29_INDEX_14 = 14;
    public static final int ATTRS_010100AF_29_INDEX_15 = 15;
    public static final int ATTRS_010100AF_29_INDEX_16 = 16;
    public static final int ATTRS_010100AF_29_INDEX_17 = 17;
    public static final int ATTRS_010100AF_29_INDEX_18 = 18;
    public static final int ATTRS_010100AF_29_INDEX_19 = 19;
    public static final int ATTRS_010100AF_29_INDEX_20 = 20;
    public static final int ATTRS_010100AF_29_INDEX_21 = 21;
    public static final int ATTRS_010100AF_29_INDEX_22 = 22;
    public static final int ATTRS_010100AF_29_INDEX_23 = 23;
    public static final int ATTRS_010100AF_29_INDEX_24 = 24;
    public static final int ATTRS_010100AF_29_INDEX_25 = 25;
    public static final int ATTRS_010100AF_29_INDEX_26 = 26;
    public static final int ATTRS_010100AF_29_INDEX_27 = 27;
    public static final int ATTRS_010100AF_29_INDEX_28 = 28;

    /**
     * Five ids with no position constants; the second id, 16842970, is also the first entry of the
     * 17-entry array above.
     */
    public static final int ATTRS_01010000_5[] =
            {16842752, 16842970, 2130837752, 2130837753, 2130837816};

    /**
     * Three ids, one lower-range then two upper-range, each named by a constant.
     */
    public static final int ATTRS_010100D4_3[] =
            {16842964, 2130837556, 2130837557};
    public static final int ATTRS_010100D4_3_INDEX_0 = 0;
    public static final int ATTRS_010100D4_3_INDEX_1 = 1;
    public static final int ATTRS_010100D4_3_INDEX_2 = 2;

    /**
     * Three lower-range ids, each named by a constant. 16842960 here is also position 1 of the
     * six-entry array and position 2 of the 23-entry array; 16842994 is position 0 of the
     * eight-entry array.
     */
    public static final int ATTRS_010100D0_3[] =
            {16842960, 16842994, 16842995};
    public static final int ATTRS_010100D0_3_INDEX_0 = 0;
    public static final int ATTRS_010100D0_3_INDEX_1 = 1;
    /**
     * Position 2 is the last slot of this three-entry array.
     */
    public static final int ATTRS_010100D0_3_INDEX_2 = 2;
}
