package com.cydario.lecturerecordings;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's short message, shown as a toast. Error messages stay longer. The snacks on screen are
 * remembered, so they can be cancelled by their text resource or by their type.
 */
public class Snack
{
	public enum Type
	{
		Info,
		Error,
		Custom
	}

	private static final List<Snack> shownSnacks = new ArrayList<>();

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
			shownSnacks.add(this);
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
			for (Snack snack : new ArrayList<>(shownSnacks))
				if (snack.resId == resId)
				{
					snack.toast.cancel();
					shownSnacks.remove(snack);
				}
		}
	}

	public static void cancel(Type type)
	{
		synchronized (shownSnacks)
		{
			for (Snack snack : new ArrayList<>(shownSnacks))
				if (snack.type == type)
				{
					snack.toast.cancel();
					shownSnacks.remove(snack);
				}
		}
	}
}
