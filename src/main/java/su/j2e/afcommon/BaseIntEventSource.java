package su.j2e.afcommon;

import su.j2e.af.function.Consumer;
import su.j2e.af.function.Stream;

/**
 * Hands each int event, with its data, to the consumers in the order they were added.
 */
public class BaseIntEventSource extends Stream<IntEventConsumer> {

    /**
     * Every consumer gets the same extData array, so a change one consumer makes to it shows to
     * the next.
     */
    public void acceptAll(final int event, final Object... extData) {
        foreach(new Consumer<IntEventConsumer>() {
            @Override
            public void accept(IntEventConsumer consumer) {
                consumer.accept(event, extData);
            }
        });
    }
}
