/*
 * An image view that draws a black 5-pixel border around its bounds and, when the flag is on, a
 * black triangle in the bottom-right corner. The triangle runs from the middle of the bottom edge
 * to the middle of the right edge; for a 100x80 view its corners are (100,80), (50,80) and
 * (100,40). setShouldDrawLine switches the flag and calls invalidate so that onDraw runs again.
 */
package kz.lanralia.rl.person;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DiagonalLineImageView extends AppCompatImageView {

    /**
     * Off by default, so a new view shows only the border.
     */
    private boolean shouldDrawLine = false;
    private Paint linePaint;
    private Paint fillPaint;
    private Paint borderPaint;

    public DiagonalLineImageView(Context context) {
        super(context);
        init();
    }

    public DiagonalLineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiagonalLineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the three paints exist before the first onDraw.
     */
    private void init() {
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(5f);
        linePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(5f);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        canvas.drawRect(0, 0, width, height, borderPaint);

        if (shouldDrawLine) {
            // The white stroke is drawn first; the fill that follows covers its inner half, which
            // leaves a white edge along the diagonal.
            canvas.drawLine(width / 2f, height, width, height / 2f, linePaint);

            Path path = new Path();
            path.moveTo(width, height);
            path.lineTo(width / 2f, height);
            path.lineTo(width, height / 2f);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    public void setShouldDrawLine(boolean shouldDrawLine) {
        this.shouldDrawLine = shouldDrawLine;
        invalidate();
    }
}
