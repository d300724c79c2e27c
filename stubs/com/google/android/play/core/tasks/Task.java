// Stand-in for Play Core 1.x tasks (not served here): a task that is already complete, either
// with a result or failed; listeners run at once.
package com.google.android.play.core.tasks;

public class Task<T> {
    private final boolean successful;
    private final T result;

    private Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public static <T> Task<T> succeeded(T result) {
        return new Task<>(true, result);
    }

    /**
     * Fails with no exception; Play Core's failed tasks carry one in getException, which this
     * class lacks.
     */
    public static <T> Task<T> failed() {
        return new Task<>(false, null);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        if (!successful) {
            throw new IllegalStateException("The task failed");
        }
        return result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (successful) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
