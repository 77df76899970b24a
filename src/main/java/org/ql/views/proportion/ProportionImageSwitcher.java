/*
 * Sizes an ImageSwitcher from proportion settings for each side, read from XML or set through
 * setters: a side can follow the screen width, the screen height or the other side's size. The
 * constructor turns the styled attributes into a float proportion and an optional type for each
 * side. onMeasure then uses getBorder to replace each typed side with an exact measure spec before
 * the normal ImageSwitcher measurement runs. A side whose type is null keeps the size the parent
 * offered.
 */
package org.ql.views.proportion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;

import org.ql.bundle.R;

/**
 * Proportion Image Switcher
 *
 */
public class ProportionImageSwitcher extends ImageSwitcher {
	/**
	 * The attribute's integer value is used as an index into values(), so declaration order fixes
	 * the mapping: 0 is screenWidth, 1 is screenHeight and 2 is anotherBorder.
	 */
	public enum ProportionType {
		screenWidth, screenHeight, anotherBorder 
	}
	private float widthProportion;
	private float heightProportion;
	
	private ProportionType widthProportionType;
	private ProportionType heightProportionType;
	
	public ProportionImageSwitcher(Context context) {
		super(context);
	}
	public ProportionImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Proportion);
		
		// The width and height proportions default to 0.
		widthProportion = typedArray.getFloat(R.styleable.Proportion_widthProportion, 0);
		heightProportion = typedArray.getFloat(R.styleable.Proportion_heightProportion, 0);
		
		// 未设置类型时以枚举长度作为默认值
		int defValue = ProportionType.values().length;
		int index = typedArray.getInt(R.styleable.Proportion_widthProportionType, defValue);
		// values().length (3) is never a valid index, so an unset attribute leaves the type null
		// and onMeasure does not resize that side.
		if (index != defValue) {
			widthProportionType = ProportionType.values()[index];
		}
		index = typedArray.getInt(R.styleable.Proportion_heightProportionType, defValue);
		if (index != defValue) {
			heightProportionType =  ProportionType.values()[index];
		}
		typedArray.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// 第一步：计算宽高存在对应类型的比例
		// 计算成功后发现让宽高设置一个比例将会让另一个对应类型比例无法满足时，直接让这个对应的类型比例高于上个比例
		// 就是让这另一个对应类型比例优先计算高于刚设的比例
		if (ProportionType.anotherBorder == widthProportionType) {
			// Width depends on height here, so height is computed first from the incoming width.
			// For example, a height of type screenWidth at 0.5 on a 1080 px screen gives 540, and
			// a widthProportion of 0.5 then gives a width of 270.
			if (null != heightProportionType) {
				height = getBorder(heightProportionType, height, width, heightProportion);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
			if (null != widthProportionType) {
				width = getBorder(widthProportionType, width, height, widthProportion);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
		}
		// Here width is computed first, so a height of type anotherBorder reads the new width.
		// When both types are anotherBorder, this block also runs after the one above.
		if (ProportionType.anotherBorder == heightProportionType || widthProportionType != ProportionType.anotherBorder && heightProportionType != ProportionType.anotherBorder) {
			if (null != widthProportionType) {
				width = getBorder(widthProportionType, width, height, widthProportion);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			if (null != heightProportionType) {
				height = getBorder(heightProportionType, height, width, heightProportion);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 计算宽/高
	 * @param proportionType
	 * @param border
	 * @param anotherBorder
	 * @param proportion
	 * @return
	 */
	private int getBorder(ProportionType proportionType, int border, int anotherBorder, float proportion) {
		// The cast truncates, so 0.33 of a 1080 px screen gives 356; a proportion left at its
		// default of 0 gives a size of 0.
		if (ProportionType.screenWidth == proportionType) {
			return (int) (getContext().getResources().getDisplayMetrics().widthPixels * proportion);
		} else if (ProportionType.screenHeight == proportionType) {
			return (int) (getContext().getResources().getDisplayMetrics().heightPixels * proportion);
		} else {
			return (int) (anotherBorder * proportion);
		}
	}
	
	public float getWidthProportion() {
		return widthProportion;
	}
	public void setWidthProportion(float widthProportion) {
		this.widthProportion = widthProportion;
	}
	public float getHeightProportion() {
		return heightProportion;
	}
	public void setHeightProportion(float heightProportion) {
		this.heightProportion = heightProportion;
	}
	public ProportionType getWidthProportionType() {
		return widthProportionType;
	}
	public void setWidthProportionType(ProportionType widthProportionType) {
		this.widthProportionType = widthProportionType;
	}
	public ProportionType getHeightProportionType() {
		return heightProportionType;
	}
	public void setHeightProportionType(ProportionType heightProportionType) {
		this.heightProportionType = heightProportionType;
	}
	
	/**
	 * 根据视图的可见度，获取子视图
	 * @param visibility
	 * @return
	 */
	public View getChildAtVisibility(int visibility) {
		// Returns the first child in index order whose visibility equals the argument, or null
		// when none match.
		for (int i = 0; i < getChildCount(); i++) {
			if (visibility == getChildAt(i).getVisibility()) {
				return getChildAt(i);
			}
		}
		return null;
	}
}
