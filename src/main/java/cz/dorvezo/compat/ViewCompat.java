package cz.dorvezo.compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helpers for reading text attributes of views.
 */
public final class ViewCompat {
	private ViewCompat() {
	}

	/**
	 * Return the value of the corresponding text attribute defined in the compat library.
	 *
	 * @param context the calling context
	 * @param attrs   The attributes set by a view
	 * @param attr    the resource to get
	 * @return value of the resource or {@code null} if the resource is not defined.
	 */
	public static CharSequence getText(final @NonNull Context context, final @Nullable AttributeSet attrs, final @AttrRes int attr) {
		// Wraps the single attribute so the array overload handles obtaining and recycling the
		// TypedArray.
		return getText(context, attrs, new int[]{attr})[0];
	}

	public static CharSequence[] getText(
			final @NonNull Context context,
			final @Nullable AttributeSet attrs,
			final @NonNull int[] attr
	) {
		final TypedArray attributes = context.obtainStyledAttributes(attrs, attr);
		final CharSequence[] values;
		try {
			values = new CharSequence[attr.length];
			// Result indices follow attr: values[i] belongs to attr[i].
			for (int ix = 0; ix < attr.length; ix++) {
				values[ix] = getText(context, attributes, ix);
			}
		} finally {
			if (attributes != null) {
				// Recycled in finally, so the TypedArray is released even if reading a text
				// throws.
				attributes.recycle();
			}
		}
		return values;
	}

	public static CharSequence getText(final @NonNull Context context, final @NonNull TypedArray a, final int index) {
		// -1 marks "no resource": an undefined attribute and a literal value that is not a
		// resource reference both give null.
		final int resourceId = a.getResourceId(index, -1);
		return resourceId != -1 ? context.getText(resourceId) : null;
	}
}
