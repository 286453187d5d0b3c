/*
 * Five no-argument header callbacks: two left buttons, the title and two right buttons.
 */
package com.quarotro.oa.interfac;

/**
 * header界面
 */
public interface IOnClick {
	void ihead_leftBtnOne();

	void ihead_leftBtnTow();

	void ihead_Title();

	void ihead_rightBtnOne();

	void ihead_rightBtnTow();
}
