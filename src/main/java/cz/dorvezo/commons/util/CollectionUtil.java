package cz.dorvezo.commons.util;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Utility class that helps with manipulating collections.
 */
public final class CollectionUtil {
	/**
	 * Not instantiable; only static helpers.
	 */
	private CollectionUtil() {

	}

	/**
	 * like <pre>{@code map.putIfAbsent(key, defaultValue)}</pre>
	 *
	 * @param map          the map
	 * @param key          the key
	 * @param defaultValue the default value
	 * @param <K>          the type of the key
	 * @param <V>          the type value
	 * @return the value of the key stored in this map - either the specified one or absent, defaulted one.
	 * @see java.util.Map
	 */
	public static <K, V> V getPutIfAbsent(Map<K, V> map, K key, V defaultValue) {
		// Unlike Map.putIfAbsent, a key already mapped to null keeps null, and null is returned.
		if (!map.containsKey(key)) map.put(key, defaultValue);
		return map.get(key);
	}

	/**
	 * Merges a map and additional entries into one map
	 *
	 * @param one   the one map
	 * @param other the entries to add
	 * @param <K>   the type of the key
	 * @param <V>   the type of the value
	 * @return the union of the map and the entries
	 * @see Map
	 */
	@SafeVarargs
	public static <K, V> Map<K, V> merge(final Map<K, V> one, final Map.Entry<K, V>... other) {
		// Collectors.toMap throws IllegalStateException when a key is in both inputs, and
		// NullPointerException on a null value. Map.ofEntries also rejects duplicate or null keys
		// among the entries. The result is a new map and neither input is changed.
		return Stream.concat(one.entrySet().stream(), Map.ofEntries(other).entrySet().stream())
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	/**
	 * Loads a list of objects upon the loader specified in the parameter.
	 * @param length the length of the list to be loaded
	 * @param loader the loader to utilise to load items into the list
	 * @param <T> the type of the items to be loaded
	 * @return the loaded list
	 */
	public static <T> List<T> loadList(final int length, final IntFunction<T> loader) {
		Objects.requireNonNull(loader, "loader is null");
		// A zero length throws rather than returning an empty list.
		if (length <= 0) throw new IllegalArgumentException("length is lower than 1");
		// The loader gets indices 0 to length-1: length 3 gives loader(0), loader(1), loader(2),
		// in list order.
		return IntStream.range(0, length).mapToObj(loader).collect(Collectors.toList());
	}

	/**
	 * Checks for existence of the element in the array.
	 * @param haystack the array
	 * @param needle the element to check for its existence within the array
	 * @return true if present, false otherwise.
	 */
	public static boolean contains(final byte[] haystack, final byte needle) {
		// An empty array returns false.
		for (final byte elem : haystack) {
			if (elem == needle) return true;
		}
		return false;
	}

	/**
	 * Checks for existence of the element in the array.
	 *
	 * @param haystack the array
	 * @param needle   the element to check for its existence within the array
	 * @return true if present, false otherwise.
	 */
	public static boolean contains(final char[] haystack, final char needle) {
		for (final char elem : haystack) {
			if (elem == needle) return true;
		}
		return false;
	}

	/**
	 * Checks for existence of the element in the array.
	 *
	 * @param haystack the array
	 * @param needle the element to check for its existence within the array
	 * @return true if present, false otherwise.
	 */
	public static boolean contains(final short[] haystack, final short needle) {
		for (final short elem : haystack) {
			if (elem == needle) return true;
		}
		return false;
	}

	/**
	 * Checks for existence of the element in the array.
	 *
	 * @param haystack the array
	 * @param needle   the element to check for its existence within the array
	 * @return true if present, false otherwise.
	 */
	public static boolean contains(final int[] haystack, final int needle) {
		for (final int elem : haystack) {
			if (elem == needle) return true;
		}
		return false;
	}

	/**
	 * Checks for existence of the element in the array.
	 *
	 * @param haystack the array
	 * @param needle   the element to check for its existence within the array
	 * @return true if present, false otherwise.
	 */
	public static boolean contains(final long[] haystack, final long needle) {
		for (final long elem : haystack) {
			if (elem == needle) return true;
		}
		return false;
	}

	/**
	 * Checks for existence of the element in the array.
	 *
	 * @param haystack the array
	 * @param needle   the element to check for its existence within the array
	 * @return true if present, false otherwise.
	 */
	public static boolean contains(final float[] haystack, final float needle) {
		// With ==, NaN is never found, and 0.0f matches -0.0f.
		for (final float elem : haystack) {
			if (elem == needle) return true;
		}
		return false;
	}

	/**
	 * Checks for existence of the element in the array.
	 *
	 * @param haystack the array
	 * @param needle   the element to check for its existence within the array
	 * @return true if present, false otherwise.
	 */
	public static boolean contains(final double[] haystack, final double needle) {
		// With ==, NaN is never found, and 0.0 matches -0.0.
		for (final double elem : haystack) {
			if (elem == needle) return true;
		}
		return false;
	}

	/**
	 * Checks for existence of the element in the array.
	 *
	 * @param haystack the array
	 * @param needle   the element to check for its existence within the array
	 * @param <T>      the array type
	 * @return true if present, false otherwise.
	 */
	public static <T> boolean contains(final T[] haystack, final T needle) {
		for (final T elem : haystack) {
			// A null element throws NullPointerException; a null needle never matches a non-null
			// element.
			if (elem.equals(needle)) return true;
		}
		return false;
	}

	/**
	 * Coalesces two objects - first one that is not null.
	 * @param one the one object
	 * @param otherwise the other object
	 * @param <T> the type of the object
	 * @return the one that is not null - otherwise null.
	 */
	public static <T> T coalesce(@Nullable final T one, @Nullable final T otherwise) {
		// otherwise is returned as is, so the result is null when both are null.
		return one == null ? otherwise : one;
	}

	/**
	 * Coalesces three objects - first one that is not null.
	 * @param one the one object
	 * @param second the second object
	 * @param otherwise the other object
	 * @param <T> the type of the object
	 * @return the one that is not null - otherwise null.
	 */
	public static <T> T coalesce(@Nullable final T one, @Nullable final T second, @Nullable final T otherwise) {
		// Arguments are checked left to right, and the last one is returned even when it is null.
		return one != null ? one : second != null ? second : otherwise;
	}

	/**
	 * Coalesces four objects - first one that is not null.
	 * @param one the one object
	 * @param second the second object
	 * @param third the third object
	 * @param otherwise the other object
	 * @param <T> the type of the object
	 * @return the one that is not null - otherwise null.
	 */
	public static <T> T coalesce(@Nullable final T one, @Nullable final T second, @Nullable final T third, @Nullable final T otherwise) {
		return one != null ? one : second != null ? second : third != null ? third : otherwise;
	}

	/**
	 * Coalesces five objects - first one that is not null.
	 * @param one the one object
	 * @param second the second object
	 * @param third the third object
	 * @param fourth the fourth object
	 * @param otherwise the other object
	 * @param <T> the type of the object
	 * @return the one that is not null - otherwise null.
	 */
	public static <T> T coalesce(@Nullable final T one, @Nullable final T second, @Nullable final T third, @Nullable final T fourth, @Nullable final T otherwise) {
		return one != null ? one : second != null ? second : third != null ? third : fourth != null ? fourth : otherwise;
	}
}
