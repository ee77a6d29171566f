/*
 * Stand-in for the lifecycle registry that the app's Android library carries as w_2, whose build
 * is not available here. It keeps its owner's state and observers and hands each event to every
 * observer; it is not the library's code.
 */
package androidx.lifecycle;

import java.util.ArrayList;

/**
 * A lifecycle that its owner moves by events.
 */
public class w_2 extends Lifecycle {
    private final LifecycleOwner owner;
    private final ArrayList<LifecycleObserver> observers = new ArrayList<>();
    private State state = State.INITIALIZED;

    public w_2(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    // Moves to the event's state and tells the observers; one may remove itself meanwhile.
    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        for (LifecycleObserver observer : new ArrayList<>(observers)) {
            ((LifecycleEventObserver) observer).onStateChanged(owner, event);
        }
    }
}
