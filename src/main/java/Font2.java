/**
 * One soft-key set: the label and command code of the left and of the right soft key, as
 * Hud.setState shows them.
 */
public final class Font2 {

    /** Left soft-key label. */
    public String title;

    /** Command code of the left soft key. */
    public byte leftIcon;

    /** Right soft-key label. */
    public String subtitle;

    /** Command code of the right soft key. */
    public byte rightIcon;

    public Font2(String leftText, byte leftCode, String rightText, byte rightCode) {
        this.title = leftText;
        this.leftIcon = leftCode;
        this.subtitle = rightText;
        this.rightIcon = rightCode;
    }
}
