/*
 * TextView that paints a solid pink-red background with 30 faint white circles at random spots
 * under its text. New random positions, sizes and alphas are drawn on every redraw.
 */
package com.telmelia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import java.util.Random;

final class NoiseTextView extends TextView {
    final VipOverlay overlay;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Random random = new Random();

    public NoiseTextView(VipOverlay vipOverlay, Context context) {
        super(context);
        this.overlay = vipOverlay;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFFF3366);
        int width = getWidth();
        int height = getHeight();
        float unit = height * 0.08f;
        for (int i = 0; i < 30; i++) {
            // Alpha runs from 8 to 37 out of 255, so the circles stay faint against the
            // background.
            this.paint.setColor(AppUtils.blendAlpha(Color.WHITE, this.random.nextInt(30) + 8));
            // The radius scales with the view's height. A 100 px tall view gives a unit of 8, and
            // a factor of 4 to 13 gives radii from 1.6 to 5.2 px.
            float radius = (this.random.nextInt(10) + 4) * unit / 20.0f;
            canvas.drawCircle(this.random.nextInt(width), this.random.nextInt(height), radius, this.paint);
        }
        // Called last so the text is drawn over the painted background and circles.
        super.onDraw(canvas);
    }
}
