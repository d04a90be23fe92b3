package su.j2e.afcommon;

import java.util.ArrayList;

import su.j2e.af.function.Stream;

/**
 * Hands each int event, with its data, to the consumers in the order they were added.
 */
public class BaseIntEventSource extends Stream<IntEventConsumer> {

    public void acceptAll(int event, Object... extData) {
        for (IntEventConsumer consumer : new ArrayList<>(mConsumers)) {
            consumer.accept(event, extData);
        }
    }
}
