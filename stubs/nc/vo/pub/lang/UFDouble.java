/*
 * Stand-in for the app server's platform class nc.vo.pub.lang.UFDouble: an immutable decimal number
 * kept in a BigDecimal.
 */
package nc.vo.pub.lang;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class UFDouble implements Serializable, Comparable<UFDouble> {

	private static final long serialVersionUID = 1L;

	private final BigDecimal value;

	public UFDouble(double d) {
		this(BigDecimal.valueOf(d));
	}

	public UFDouble(int i) {
		this(BigDecimal.valueOf(i));
	}

	public UFDouble(long l) {
		this(BigDecimal.valueOf(l));
	}

	/**
	 * Throws NumberFormatException when the text is not a decimal number.
	 */
	public UFDouble(String s) {
		this(new BigDecimal(s.trim()));
	}

	private UFDouble(BigDecimal value) {
		this.value = value;
	}

	/**
	 * Rounds to the given number of decimal places. The callers pass 2 for two places, while the
	 * platform writes that as -2, so the sign of power is ignored. roundingMode is one of BigDecimal's
	 * ROUND_ constants, e.g. 4 = ROUND_HALF_UP.
	 */
	public UFDouble setScale(int power, int roundingMode) {
		return new UFDouble(value.setScale(Math.abs(power), RoundingMode.valueOf(roundingMode)));
	}

	/**
	 * Division keeps 16 significant digits. Dividing by zero throws ArithmeticException.
	 */
	public UFDouble div(UFDouble d) {
		return new UFDouble(value.divide(d.value, MathContext.DECIMAL64));
	}

	public UFDouble div(int d) {
		return div(new UFDouble(d));
	}

	public UFDouble div(double d) {
		return div(new UFDouble(d));
	}

	public UFDouble multiply(UFDouble d) {
		return new UFDouble(value.multiply(d.value));
	}

	public UFDouble multiply(double d) {
		return multiply(new UFDouble(d));
	}

	public double getDouble() {
		return value.doubleValue();
	}

	public double doubleValue() {
		return value.doubleValue();
	}

	public double toDouble() {
		return value.doubleValue();
	}

	public int compareTo(UFDouble o) {
		return value.compareTo(o.value);
	}

	/**
	 * The plain decimal text at the current scale, e.g. "1.00" after setScale(2, 4).
	 */
	public String toString() {
		return value.toPlainString();
	}
}
