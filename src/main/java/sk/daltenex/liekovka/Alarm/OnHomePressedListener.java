package sk.daltenex.liekovka.Alarm;

/**
 * Interface to catch home button event, kvoli spravnemu zatvoreniu programu
 */
public interface OnHomePressedListener
{
    /**
     * Callbacks for short and long presses of the Home key.
     */
    public void onHomePressed();
    public void onHomeLongPressed();
}
