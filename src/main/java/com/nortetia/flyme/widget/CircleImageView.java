/*
 * Shows its image clipped to a circle, with an optional ring border. Each image setter converts
 * its input to a Bitmap and calls setupShader. setupShader wraps the bitmap in a clamped
 * BitmapShader, sizes the inner and border circles from the view size and border width, and has
 * updateShaderMatrix centre-crop the bitmap into the area inside the border. onDraw then fills the
 * inner circle with that shader and strokes the border circle on top. Only CENTER_CROP is accepted
 * as scale type.
 */
package com.nortetia.flyme.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private int bitmapHeight;
    private int bitmapWidth;
    private BitmapShader shader;
    private Bitmap image;

    private float innerRadius;
    private float outerRadius;

    private final RectF borderRect = new RectF();
    private final RectF viewRect = new RectF();

    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();//画笔
    private final Paint borderPaint = new Paint();//画笔

    // region 属性定义
    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    // endregion

    private boolean initialized;
    /**
     * Set when setupShader runs before the constructor has finished, for example when the
     * ImageView constructor applies an image from XML. The constructor replays the setup once the
     * attributes are read.
     */
    private boolean pendingSetup;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Calls super directly because the overridden setScaleType does not pass the type on.
        super.setScaleType(DEFAULT_SCALE_TYPE);

        TypedArray ta = context.obtainStyledAttributes(attrs, com.nortetia.xzgzs.tools.R.styleable.CircleImageView, defStyle, 0);
        borderWidth = ta.getDimensionPixelSize(com.nortetia.xzgzs.tools.R.styleable.CircleImageView_civBorder,
                borderWidth);
        borderColor = ta.getColor(com.nortetia.xzgzs.tools.R.styleable.CircleImageView_civBorderColor, borderColor);

        ta.recycle();

        initialized = true;

        if (pendingSetup) {
            setupShader();
            pendingSetup = false;
        }
    }

    /**
     * 计算着色器矩阵，使图片居中裁剪到边框内
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);
        // Compares aspect ratios without dividing. When the bitmap is relatively wider, height is
        // matched and the excess width is cropped equally from both sides; otherwise width is
        // matched. Example: a 200x100 bitmap in a 100x100 rect gives scale 1 and dx -50, showing
        // the middle 100 columns.
        if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
            scale = borderRect.height() / (float) bitmapHeight;
            dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = borderRect.width() / (float) bitmapWidth;
            dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets by borderWidth because borderRect starts there. dx and dy are rounded to whole
        // pixels.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);// 矩阵设置
    }

    /**
     * 将Drawable转换为Bitmap
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            // A ColorDrawable, or a drawable with no intrinsic size, becomes a 1x1 bitmap, and the
            // CLAMP shader spreads that pixel over the circle.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 设置图形渲染 当setImage或者onSizeChanged被回调，此方法也会被调用
     */
    private void setupShader() {

        if (!initialized) {
            pendingSetup = true;
            return;
        }

        if (image == null) {
            return;
        }

        shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);// 抗锯齿
        bitmapPaint.setShader(shader);// 图片的渲染

        borderPaint.setStyle(Paint.Style.STROKE);// 边缘空心
        borderPaint.setAntiAlias(true); //边缘光滑
        borderPaint.setColor(borderColor); //颜色
        borderPaint.setStrokeWidth(borderWidth); //边框宽度

        bitmapHeight = image.getHeight();
        bitmapWidth = image.getWidth();

        viewRect.set(0f, 0f, getWidth(), getHeight());
        // A stroke is centred on its path, so subtracting half the border on each side keeps the
        // ring inside the view. A 100x100 view with a 4 px border gives outerRadius 48 and a ring
        // from 46 to 50, and innerRadius is 46 from the 92x92 borderRect.
        outerRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);

        borderRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        innerRadius = Math.min(borderRect.height() / 2.0f, borderRect.width() / 2.0f);// 里面内容半径

        updateShaderMatrix();
        invalidate();
    }

    // region 属性的getter和setter
    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        // 设置内部图形的圆
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, bitmapPaint);

        // 设置边框的园
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupShader();
    }

    public void setBorderColor(int borderColor) {
        // A colour change only affects the paint, so redrawing is enough. A width change in
        // setBorderWidth reshapes the rects and the shader matrix, so it reruns setupShader.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        setupShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        image = bm;
        setupShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        image = toBitmap(drawable);
        setupShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        image = toBitmap(getDrawable());
        setupShader();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // CENTER_CROP is accepted but not passed through super, since getScaleType always reports
        // it; any other type throws.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
