/*
 * Clips the image to a circle whose diameter is the smaller side, centred in the view. The path is
 * rebuilt on each draw, so size changes are followed without any extra hooks.
 */
package hk.com.quaroren.client.commonview.roundImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its content clipped to the largest centred circle.
 */
public class RoundImageView extends ImageView {

    private final Path mClipPath = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            mClipPath.reset();
            // For example, in a 200×100 view the centre is (100,50) and the radius is 50, so the
            // left and right ends are cut off.
            mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            // save and restore keep the clip from affecting anything drawn later on the same
            // canvas.
            canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            // Before layout gives the view a size, it draws without clipping.
            super.onDraw(canvas);
        }
    }
}
