package smx.tracker.event;

/** The listeners of one source, kept as [class, listener, ...] pairs by the Swing list it extends. */
public class EventListenerList extends javax.swing.event.EventListenerList {
}
