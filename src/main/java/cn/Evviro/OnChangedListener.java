/*
 * Callback that receives one boolean whenever a change is reported.
 */
package cn.Evviro;

public interface OnChangedListener {
	public void OnChanged(boolean b);
}
