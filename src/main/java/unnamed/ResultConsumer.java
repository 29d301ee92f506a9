/*
 * Delivers one stored event and its extra to a listener, which must be an EventListener.
 */
package unnamed;

public final class ResultConsumer
    implements ListenerCall
{

    public final EventRecord record;

    public ResultConsumer(EventRecord record)
    {
        this.record = record;
    }

    @Override
    public final void call(Object obj)
    {
        ((EventListener)obj).onEvent((AdEvent)record.getEvent(), record.getExtra());
    }
}
