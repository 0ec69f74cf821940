/*
 * Draws an ImageView's bitmap as a circle whose diameter is the view's shorter side, with the
 * circle anchored at the top-left corner. A drawable that is not a BitmapDrawable, or that has no
 * bitmap, is drawn the normal way.
 */
package com.ixlarel.www;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class XCRoundImageView extends ImageView {

    /**
     * Reused across draws; its shader is replaced on every onDraw, so the circle always shows the
     * current bitmap.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public XCRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Any other kind of drawable gets ImageView's usual, non-round drawing.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // For a 200×120 view the radius is 60, so the circle is centred at (60, 60) rather than in
        // the middle of the wider view.
        float radius = Math.min(getWidth(), getHeight()) / 2f;

        // 把图片缩放到直径大小，再画成圆
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Each axis is scaled on its own: a 100×50 bitmap in a 120 px circle scales by 1.2 and
        // 2.4, which stretches non-square images; CLAMP repeats edge pixels beyond the bitmap.
        matrix.setScale(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(radius, radius, radius, paint);
    }
}
