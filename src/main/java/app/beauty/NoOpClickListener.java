/*
 * Dialog button handler that does nothing; the activity given to the constructor is not stored.
 */
package app.beauty;

import com.elvalia.beautylib.BeautyActivity;

public class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
    public NoOpClickListener(BeautyActivity activity) {

    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {

    }
}
