package cz.dorvezo.commons.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.function.Predicate;

/**
 * Builds live data from other live data.
 */
public class FluentLiveData<T> {
    private final LiveData<T> mData;

    private FluentLiveData(LiveData<T> data) {
        mData = data;
    }

    public static <T> FluentLiveData<T> of(LiveData<T> data) {
        return new FluentLiveData<>(data);
    }

    /**
     * While the predicate holds for this data's value, the other's value stands in for it.
     */
    public FluentLiveData<T> fill(LiveData<T> other, Predicate<T> when) {
        final MediatorLiveData<T> result = new MediatorLiveData<>();
        final Runnable update = () -> result.setValue(
                when.test(mData.getValue()) ? other.getValue() : mData.getValue());
        result.addSource(mData, value -> update.run());
        result.addSource(other, value -> update.run());
        return new FluentLiveData<>(result);
    }

    public LiveData<T> get() {
        return mData;
    }
}
