package kDev.Zagron;

public class Attrs {
    public static class Styleable {
        // Indices: 0 colour, 1 font, 2 ripple.
        public static final int[] CustomButton = R.styleable.CustomButton;
    }
}
