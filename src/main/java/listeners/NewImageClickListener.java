package listeners;

import android.content.Intent;
import android.view.View;

import com.norrorix.beautycamera.ActShareImage;
import com.norrorix.beautycamera.beauty.SelectBeautyImage;

public class NewImageClickListener implements View.OnClickListener {
    public final ActShareImage activity;

    public NewImageClickListener(ActShareImage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Back to the start screen already on the stack, where the gallery picks the next photo.
        Intent intent = new Intent(activity, SelectBeautyImage.class);
        // CLEAR_TOP drops the screens above the start screen; SINGLE_TOP hands that instance the
        // intent instead of recreating it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
