/*
 * Passes each consumed value to every registered consumer, in the order added, starting with the
 * constructor's. An exception from one consumer stops the loop, so later consumers are not called.
 */
package de.sydevia.cloud.utilities;

import java.util.LinkedList;
import java.util.List;

public class CompositeConsumer<T> implements Consumer<T> {

    private final List<Consumer<T>> consumers = new LinkedList<>();

    public CompositeConsumer(Consumer<T> consumer) {
        consumers.add(consumer);
    }

    @Override
    public void consume(T data) {
        for (Consumer<T> consumer : consumers) {
            consumer.consume(data);
        }
    }

    public void addConsumer(Consumer<T> consumer) {
        consumers.add(consumer);
    }
}
