/*
 * A TextView whose three constructors each call createFont, which applies futura_bold.ttf from
 * Typefaces.get. Its bold flag is only stored and returned and has no effect on rendering.
 */
package sk.daltenex.liekovka.customControls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFuturaBold extends TextView
{

    public TextViewFuturaBold(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        createFont();
    }

    public TextViewFuturaBold(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        createFont();
    }

    public TextViewFuturaBold(Context context)
    {
        super(context);
        createFont();
    }

    public void createFont(){

        // There is no edit-mode check here, unlike TextViewFutura, so the font is also requested
        // inside the layout editor.
        Typeface font = Typefaces.get(getContext(), "futura_bold.ttf");
        setTypeface(font);
    }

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
