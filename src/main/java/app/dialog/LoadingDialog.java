/*
 * A cancellable dialog that shows a message under an image spun by the loading_rotate animation,
 * which is started in the constructor; setMessage later replaces the text.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovo.yunvd.R;

public class LoadingDialog extends Dialog {

    private TextView tv_message;

    public LoadingDialog(Context context) {
        super(context, R.style.Exitdialog);
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        View layout = inflaterDl.inflate(R.layout.live_loading_dialog, null);

        tv_message = (TextView) layout.findViewById(R.id.live_loading_tv);

        ImageView img_loading = (ImageView) layout.findViewById(R.id.live_loading_img);
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        img_loading.startAnimation(rotateAnim);
        setCancelable(true);
        setContentView(layout);
    }

    public void setMessage(int resId) {
        // resId must be a string resource id, because the int overload of setText resolves it as
        // one.
        tv_message.setText(resId);
    }
}
