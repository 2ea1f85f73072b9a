package smx.tracker.event;

import java.util.EventObject;

/**
 * A user button of the probe adapter has been pressed or released. Buttons are numbered 0 to 3,
 * as in SixDOFManager.AlarmTags.
 */
public class ProbeButtonEvent extends EventObject {
	private final int button;
	private final boolean pressed;

	public ProbeButtonEvent(Object source, int button, boolean pressed) {
		super(source);
		this.button = button;
		this.pressed = pressed;
	}

	public int getButton() {
		return button;
	}

	public boolean pressed() {
		return pressed;
	}
}
