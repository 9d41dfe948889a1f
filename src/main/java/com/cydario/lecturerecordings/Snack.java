package com.cydario.lecturerecordings;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's short message, shown as a toast. Error messages stay longer. The last snack of each
 * type is remembered, so it can be cancelled by its text resource or by its type.
 */
public class Snack
{
	public enum Type
	{
		Info,
		Error,
		Custom
	}

	private static final Map<Type, Snack> shownSnacks = new EnumMap<>(Type.class);

	private final Toast toast;
	private final Type type;
	private final int resId;

	private Snack(Toast toast, Type type, int resId)
	{
		this.toast = toast;
		this.type = type;
		this.resId = resId;
	}

	public static Snack makeText(Context context, CharSequence text, Type type)
	{
		return new Snack(Toast.makeText(context, text,
			type == Type.Error ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT), type, 0);
	}

	public static Snack makeText(Context context, int resId, Type type)
	{
		return new Snack(Toast.makeText(context, resId,
			type == Type.Error ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT), type, resId);
	}

	public static Snack makeText(Context context, int resId)
	{
		return makeText(context, resId, Type.Info);
	}

	public void show()
	{
		synchronized (shownSnacks)
		{
			shownSnacks.put(type, this);
		}
		toast.show();
	}

	public void setGravity(int gravity, int xOffset, int yOffset)
	{
		toast.setGravity(gravity, xOffset, yOffset);
	}

	/**
	 * Null for a plain text snack on Android 11 and later, where the toast has no view of its own.
	 */
	public View getView()
	{
		return toast.getView();
	}

	public static void cancel(int resId)
	{
		synchronized (shownSnacks)
		{
			for (Snack snack : shownSnacks.values().toArray(new Snack[0]))
				if (snack.resId == resId)
					cancel(snack.type);
		}
	}

	public static void cancel(Type type)
	{
		synchronized (shownSnacks)
		{
			final Snack snack = shownSnacks.remove(type);
			if (snack != null)
				snack.toast.cancel();
		}
	}
}
