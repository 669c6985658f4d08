// Stand-in for the Toasty styled-toast library (not served): plain toasts.
package lib.toast.styled;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

	public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
		return Toast.makeText(context, message, duration);
	}

	public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
		return Toast.makeText(context, message, duration);
	}
}
