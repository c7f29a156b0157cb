package event;

/** An event posted on the EventBus, named by its event name. */
public class EventMessage {

    private final String eventName;

    public EventMessage(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
