/**
 * One soft-key set: the label and command code of the left and of the right soft key, as
 * Hud.setState shows them.
 */
public final class Font2 {

    /** Left soft-key label. */
    public String leftLabel;

    /** Command code of the left soft key. */
    public byte leftCommand;

    /** Right soft-key label. */
    public String rightLabel;

    /** Command code of the right soft key. */
    public byte rightCommand;

    public Font2(String leftText, byte leftCode, String rightText, byte rightCode) {
        this.leftLabel = leftText;
        this.leftCommand = leftCode;
        this.rightLabel = rightText;
        this.rightCommand = rightCode;
    }
}
