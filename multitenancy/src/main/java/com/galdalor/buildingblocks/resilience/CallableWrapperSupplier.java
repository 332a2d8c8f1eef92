package com.galdalor.buildingblocks.resilience;

import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Carries a thread-bound value from the thread that submits work to the thread that runs it: the
 * value is read on the submitting thread, restored on the running thread before the work and
 * cleared there after it.
 *
 * @param <T> the type of the carried value
 */
public class CallableWrapperSupplier<T> {

    private final Supplier<T> read;
    private final Consumer<T> restore;
    private final Runnable clear;

    public CallableWrapperSupplier(Supplier<T> read, Consumer<T> restore, Runnable clear) {
        this.read = read;
        this.restore = restore;
        this.clear = clear;
    }

    /**
     * Reads the value on the calling thread and returns a callable that runs {@code callable} with
     * that value restored.
     */
    public <V> Callable<V> wrap(Callable<V> callable) {
        T value = read.get();
        return () -> {
            restore.accept(value);
            try {
                return callable.call();
            } finally {
                clear.run();
            }
        };
    }
}
