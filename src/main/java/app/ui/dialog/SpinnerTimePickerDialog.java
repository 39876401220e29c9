/*
 * A TimePickerDialog that swaps its TimePicker's internal delegate for a spinner-style one through
 * reflection. The constructor lets the superclass build the picker. replaceTimePickerDelegate then
 * reads the theme's picker mode, finds the private picker and delegate fields with findField, and
 * installs a new delegate only when the current one is of another class. Any reflective failure is
 * printed and the stock picker stays in place.
 */
package app.ui.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class SpinnerTimePickerDialog extends TimePickerDialog
{
	/**
	 * Tries the expected field name first, then falls back to the first declared field whose type
	 * equals fieldClass, and returns null if neither exists. Both paths make the field accessible.
	 */
	private static Field findField(Class objectClass, Class fieldClass, String expectedName)
	{
		try
		{
			Field field = objectClass.getDeclaredField(expectedName);
			field.setAccessible(true);
			return field;
		}
		catch (NoSuchFieldException e)
		{

		}

		// search for it if it wasn't found under the expected ivar name
		for (Field searchField : objectClass.getDeclaredFields())
		{
			if (searchField.getType() == fieldClass)
			{
				searchField.setAccessible(true);
				return searchField;
			}
		}
		return null;
	}

	private void replaceTimePickerDelegate(Context context, int hours, int minutes, boolean is24HourView)
	{
		// Below API 21 nothing is replaced.
		if (Build.VERSION.SDK_INT >= 21)
		{
			try
			{
				Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
				Field timePickerStyleableField = styleableClass.getField("TimePicker");
				int[] timePickerStyleable = (int[])timePickerStyleableField.get(null);
				final TypedArray typedArray = context.obtainStyledAttributes(null, timePickerStyleable, android.R.attr.timePickerStyle, 0);
				Field timePickerModeStyleableField = styleableClass.getField("TimePicker_timePickerMode");
				// Reads the mode attribute with 1 as the fallback; only a mode of 1 leads to the
				// swap.
				final int mode = typedArray.getInt(timePickerModeStyleableField.getInt(null), 1);
				typedArray.recycle();

				if (mode == 1)
				{
					Field field = findField(TimePickerDialog.class, TimePicker.class, "mTimePicker");
					TimePicker timePicker = (TimePicker)field.get(this);

					Class<?> timePickerDelegateClass = Class.forName("android.widget.TimePicker$TimePickerDelegate");
					Field delegateField = findField(TimePicker.class, timePickerDelegateClass, "mDelegate");

					Object delegate = delegateField.get(timePicker);
					Class<?> spinnerDelegateClass;
					// On API 21 the class loaded is TimePickerClockDelegate; on every later level
					// it is TimePickerSpinnerDelegate.
					if (Build.VERSION.SDK_INT != 21)
					{
						spinnerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
					}
					else
					{
						spinnerDelegateClass = Class.forName("android.widget.TimePickerClockDelegate");
					}

					// If the picker already uses that class, nothing is rebuilt.
					if (delegate.getClass() != spinnerDelegateClass)
					{
						Constructor constructor = spinnerDelegateClass.getConstructor(
								TimePicker.class, Context.class, AttributeSet.class, int.class, int.class
						);
						constructor.setAccessible(true);
						// Saves the current child views so they can be put back if construction
						// fails.
						View[] oldViews = new View[timePicker.getChildCount()];
						for (int i = 0; i < oldViews.length; i++)
						{
							oldViews[i] = timePicker.getChildAt(i);
						}

						// Clears the delegate and the children so the new delegate builds its
						// views into an empty picker.
						delegateField.set(timePicker, null);
						timePicker.removeAllViews();

						Object spinnerDelegate;
						try
						{
							spinnerDelegate = constructor.newInstance(timePicker, context, null, android.R.attr.timePickerStyle, 0);
						}
						catch (Exception e)
						{
							// Restores the children and the old delegate, then rethrows so the
							// outer catch prints the error.
							timePicker.removeAllViews();
							for (View oldView : oldViews)
							{
								timePicker.addView(oldView);
							}
							delegateField.set(timePicker, delegate);
							throw e;
						}
						delegateField.set(timePicker, spinnerDelegate);

						// The new delegate starts from its own defaults, so the 24-hour flag, the
						// time and the change listener are applied again.
						timePicker.setIs24HourView(is24HourView);
						timePicker.setCurrentHour(hours);
						timePicker.setCurrentMinute(minutes);
						timePicker.setOnTimeChangedListener(this);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public SpinnerTimePickerDialog(
			Context context, int themeResId, OnTimeSetListener listener,
			int hourOfDay, int minute, boolean is24HourView
	)
	{
		super(context, themeResId, listener, hourOfDay, minute, is24HourView);
		// Runs after super, because the picker to patch exists only once the superclass has built
		// it.
		replaceTimePickerDelegate(context, hourOfDay, minute, is24HourView);
	}
}
