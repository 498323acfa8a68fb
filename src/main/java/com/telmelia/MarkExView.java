/*
 * Paints a small blurred colour frame behind a TextView's text. The frame is a solid band the
 * height of the status bar on top, with a stroked rectangle below it. rebuildBitmap renders it at
 * a reduced size whenever the size or colour changes, and onDraw stretches it over the view before
 * the text is drawn. The size comes from onSizeChanged through bounds and the colour from
 * setShowMode. Either call can come first, because rebuilding waits until bounds are nonzero.
 */
package com.telmelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.widget.TextView;

public class MarkExView extends TextView {
	Bitmap bitmap;
	Canvas canvas;
	Paint fillPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint strokePaint=new Paint();
	int topInset=0,showMode;
	
	public MarkExView(Context context) {
		super(context);
		topInset=AppUtils.getStatusBarHeight(context);
	}
	private void rebuildBitmap(){
		if(bounds.width()!=0&&bounds.height()!=0){
			this.recycleBitmap();
			int maxBackBuffer=50;//缩略图短边为50像素
			int bmpWidth,bmpHeight;	
			// The short side is scaled to 50 px and the long side by the same ratio. Bounds of
			// 300x150 give ratio 50/150, scaledSize 100 and a 100x50 bitmap; bounds of 100x200
			// give a 50x100 bitmap.
			float ratio=maxBackBuffer/bounds.width();
			int scaledSize=(int)(bounds.height()*ratio);
			if(bounds.width()>bounds.height()){			
				ratio=maxBackBuffer/bounds.height();
				scaledSize=(int)(bounds.width()*ratio);
				bmpHeight=maxBackBuffer;
				bmpWidth=scaledSize;			
			}else{
				bmpWidth=maxBackBuffer;
				bmpHeight=scaledSize;
			}		
			bitmap =Bitmap.createBitmap(bmpWidth, bmpHeight,Config.ARGB_8888);
			canvas=new Canvas(bitmap);
			//线宽与模糊半径按长边计算
			strokePaint.setStrokeWidth(scaledSize*0.06f);
			// With scaledSize 100 the stroke is 6 px wide and the blur radius is 3 px.
			BlurMaskFilter filter = new BlurMaskFilter(scaledSize*0.03f,BlurMaskFilter.Blur.NORMAL);
			strokePaint.setMaskFilter(filter);
			//绘制位图数据
			canvas.drawRect(0, 0,bmpWidth, topInset*ratio, fillPaint);
			// Both rectangles use topInset multiplied by the same ratio, so the band keeps the
			// status bar's share of the height at the reduced size.
			canvas.drawRect(0, topInset*ratio, bmpWidth, bmpHeight, strokePaint);
			bitmap=BitmapBlur.blur(bitmap);
			postInvalidate();
		}	
	}
	/**
	 * Frees the pixels and drops both references, so onDraw draws nothing until the next rebuild.
	 */
	final void recycleBitmap(){
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
			canvas=null;
		}
	}
	
	@Override  
	protected void onDraw(Canvas canvas) {		  
		if(bitmap!=null){
			canvas.drawBitmap(bitmap,null,bounds,fillPaint);
		}
		super.onDraw(canvas);
	}
	RectF bounds =new RectF(0,0,0,0);

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Either branch leaves bounds at 0,0,w,h, and the rebuild then runs on every size change.
		if(bounds.width()<=0||bounds.height()<=0){
			bounds.set(0, 0, w,h);
		}else{
			if(((int)bounds.width()!=w)||((int)bounds.height()!=h)){//如果不一致
				bounds.set(0, 0, w,h);
			}
		}
		this.rebuildBitmap();
	}
	public void setShowMode(int color){
		showMode=color;//记录当前显示模式
		fillPaint.setDither(true);
		fillPaint.setFilterBitmap(true);
		fillPaint.setColor(color);//设置背景颜色	
		strokePaint.setColor(showMode);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		
		this.rebuildBitmap();//内部自动重置图像缓冲区数据
	}
}
