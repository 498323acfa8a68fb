package com.telmelia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import java.util.Random;

final class NoiseTextView extends TextView {
    final VipOverlay activity;
    Paint paint = new Paint(1);
    Random random = new Random();

    public NoiseTextView(VipOverlay vipOverlay, Context context) {
        super(context);
        this.activity = vipOverlay;
    }

    @Override // android.widget.TextView, android.view.View
    protected final void onDraw(Canvas canvas) {
        canvas.drawColor(-52378);
        int width = getWidth();
        int height = getHeight();
        float f = height * 0.08f;
        for (int i = 0; i < 30; i++) {
            this.paint.setColor(AppUtils.blendAlpha(-1, this.random.nextInt(30) + 8));
            float radius = (this.random.nextInt(10) + 4) * f / 20.0f;
            canvas.drawCircle(this.random.nextInt(width), this.random.nextInt(height), radius, this.paint);
        }
        super.onDraw(canvas);
    }
}
