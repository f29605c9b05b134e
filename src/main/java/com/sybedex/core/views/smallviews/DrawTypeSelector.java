/*
 * Ties four drawing-mode choices (magic, brush, pen, thin pen) to a SimpleDrawingView and keeps
 * their icons showing which one is active. The constructor looks up each mode's wrapper, icon and
 * highlight views under parentView and attaches a click listener to each wrapper. A click sets the
 * drawing view's magic flag and stroke width, marks that mode selected and marks the other three
 * unselected. The constructor ends by applying the pen mode, so the first state matches a pen
 * click.
 */
package com.sybedex.core.views.smallviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sybedex.components.R;
import com.sybedex.core.views.SimpleDrawingView;

/**
 * Provides highlight animations and effects on the drawer selection view on 
 * the edit modes of the app
 *
 */
public class DrawTypeSelector {

	/**
	 * Used only to resolve the White and Black color resources for icon tinting.
	 */
	Context context;
	/**
	 * Each mode click sets this view's magic effect and stroke width.
	 */
	SimpleDrawingView simpleDrawingView;
	
	// outer circle
	ImageView magicDrawButtonHighlight;
	/**
	 * Highlight views sit behind the icons, and their image switches between the selected_circle
	 * and unselected_circle drawables.
	 */
	ImageView brushDrawButtonHighlight;
	ImageView penDrawButtonHighlight;
	ImageView penThinButtonHighlight;
	
	// inner circle
	ImageView magicDrawButton;
	/**
	 * Clicks are taken by the wrapper views, not by the icons inside them.
	 */
	View magicDrawWrapper;
	
	View penDrawWrapper;
	View penThinWrapper;
	View brushDrawWrapper;
	ImageView brushDrawButton;
	ImageView penDrawButton;
	ImageView penThinButton;

	View editModeView;
	
	/**
	 * Every id looked up here must exist under parentView, because findViewById returns null for a
	 * missing id and the setOnClickListener or tinting calls below would then throw.
	 */
	public DrawTypeSelector(Context context, View parentView, final SimpleDrawingView simpleDrawingView){
		this.context = context;
		this.simpleDrawingView = simpleDrawingView;
		
		magicDrawButtonHighlight = parentView.findViewById(R.id.magic_effect_background);
        magicDrawButton = parentView.findViewById(R.id.magic_effect);
        magicDrawWrapper  = parentView.findViewById(R.id.magic_effect_wrapper);
        penDrawWrapper  = parentView.findViewById(R.id.pen_wrapper);
        penThinWrapper  = parentView.findViewById(R.id.pen_thin_wrapper);
        brushDrawWrapper = parentView.findViewById(R.id.brush_wrapper);

        // This listener reads the brush, pen and thin-pen fields when it runs, not when it is
        // created, so it sees the values assigned further down in this constructor.
        magicDrawWrapper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                simpleDrawingView.setMagicEffect(true);
                // Magic mode is the only mode that turns the effect on, and it pairs it with
                // MEDIUM width.
                simpleDrawingView.setStrokeWidthSize(SimpleDrawingView.StrokeWidth.MEDIUM);

                setImageButtonAsSelected(magicDrawButton, magicDrawButtonHighlight);
            	setImageButtonAsUnselected(brushDrawButton, brushDrawButtonHighlight);
            	setImageButtonAsUnselected(penDrawButton, penDrawButtonHighlight);
            	setImageButtonAsUnselected(penThinButton, penThinButtonHighlight);

            }
        });

        brushDrawButtonHighlight = parentView.findViewById(R.id.empty_brush_background);
        brushDrawButton = parentView.findViewById(R.id.brush);
        // Brush turns the magic effect off and uses the THICK width.
        brushDrawWrapper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                simpleDrawingView.setMagicEffect(false);
                simpleDrawingView.setStrokeWidthSize(SimpleDrawingView.StrokeWidth.THICK);
                setImageButtonAsSelected(brushDrawButton, brushDrawButtonHighlight);
            	setImageButtonAsUnselected(magicDrawButton, magicDrawButtonHighlight);
            	setImageButtonAsUnselected(penDrawButton, penDrawButtonHighlight);
            	setImageButtonAsUnselected(penThinButton, penThinButtonHighlight);
            }
        });

        penDrawButtonHighlight =  parentView.findViewById(R.id.empty_pen_background);
        penDrawButton =  parentView.findViewById(R.id.pen);
        // Pen uses NORMAL width, the same width the defaults below apply.
        penDrawWrapper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                simpleDrawingView.setMagicEffect(false);
                simpleDrawingView.setStrokeWidthSize(SimpleDrawingView.StrokeWidth.NORMAL);
                setImageButtonAsSelected(penDrawButton, penDrawButtonHighlight);
            	setImageButtonAsUnselected(penThinButton, penThinButtonHighlight);
            	setImageButtonAsUnselected(magicDrawButton, magicDrawButtonHighlight);
            	setImageButtonAsUnselected(brushDrawButton, brushDrawButtonHighlight);
            }
        });
        
        penThinButtonHighlight = parentView.findViewById(R.id.empty_pen_thin_background);
        penThinButton = parentView.findViewById(R.id.pen_thin);
        // Thin pen uses the THIN width, again with the magic effect off.
        penThinWrapper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                simpleDrawingView.setMagicEffect(false);
                simpleDrawingView.setStrokeWidthSize(SimpleDrawingView.StrokeWidth.THIN);
                setImageButtonAsSelected(penThinButton, penThinButtonHighlight);
            	setImageButtonAsUnselected(magicDrawButton, magicDrawButtonHighlight);
            	setImageButtonAsUnselected(penDrawButton, penDrawButtonHighlight);
            	setImageButtonAsUnselected(brushDrawButton, brushDrawButtonHighlight);
            }
        });
        
        // Set Defaults
        simpleDrawingView.setMagicEffect(false);
        // These calls repeat the pen listener's body so the view starts in the same state as after
        // a pen click.
        simpleDrawingView.setStrokeWidthSize(SimpleDrawingView.StrokeWidth.NORMAL);
        setImageButtonAsSelected(penDrawButton, penDrawButtonHighlight);
        setImageButtonAsUnselected(penThinButton, penThinButtonHighlight);
    	setImageButtonAsUnselected(magicDrawButton, magicDrawButtonHighlight);
    	setImageButtonAsUnselected(brushDrawButton, brushDrawButtonHighlight);
	}

    
    private void setImageButtonAsSelected(ImageButton btn,ImageButton btnHighlight) {
        btn.getDrawable().mutate().setColorFilter(
        		ResourcesCompat.getColor(context.getResources(),R.color.White,null),
        		PorterDuff.Mode.MULTIPLY);
        btnHighlight.setImageResource(R.drawable.selected_circle);
    }

    private void setImageButtonAsUnselected(ImageButton btn,ImageButton btnHighlight) {
        btn.getDrawable().mutate().setColorFilter(
        		ResourcesCompat.getColor(context.getResources(),R.color.Black,null),
        		PorterDuff.Mode.MULTIPLY);
        btnHighlight.setImageResource(R.drawable.unselected_circle);
    }

    /**
     * mutate() gives this icon its own drawable state, so the filter does not tint other users of
     * the same resource. With MULTIPLY each channel is multiplied by the filter color, and White
     * (1.0) leaves it unchanged: a red pixel (1, 0, 0) stays (1, 0, 0), so the icon keeps its own
     * colors.
     */
    private void setImageButtonAsSelected(ImageView btn,ImageView btnHighlight) {
        btn.getDrawable().mutate().setColorFilter(
        		ResourcesCompat.getColor(context.getResources(),R.color.White,null),
        		PorterDuff.Mode.MULTIPLY);
        btnHighlight.setImageResource(R.drawable.selected_circle);
    }

    /**
     * Multiplying by Black (0) turns every channel of the icon to 0, so an unselected icon shows
     * in black. A red pixel (1, 0, 0) becomes (0, 0, 0).
     */
    private void setImageButtonAsUnselected(ImageView btn,ImageView btnHighlight) {
        btn.getDrawable().mutate().setColorFilter(
        		ResourcesCompat.getColor(context.getResources(),R.color.Black,null),
        		PorterDuff.Mode.MULTIPLY);
        btnHighlight.setImageResource(R.drawable.unselected_circle);
    }
	
}
