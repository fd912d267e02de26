/*
 * A TextView whose three constructors each call createFont, which applies the futura_book.ttf
 * typeface obtained from Typefaces.get. The bold flag is only stored and returned; nothing here
 * reads it to change the font.
 */
package sk.daltenex.liekovka.customControls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFutura extends TextView
{

    public TextViewFutura(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        createFont();
    }

    public TextViewFutura(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        createFont();
    }

    public TextViewFutura(Context context)
    {
        super(context);
        createFont();
    }

    public void createFont(){

        // The layout editor cannot load the custom font
        if(!this.getRootView().isInEditMode()){
            Typeface font = Typefaces.get(getContext(), "futura_book.ttf");
            setTypeface(font);
        }
    }

    /**
     * Setting this does not re-run createFont or alter the typeface.
     */
    private boolean bold;
    public boolean isBold()
    {
        return bold;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }
}
