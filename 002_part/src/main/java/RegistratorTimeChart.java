/*
 * Builds the labelled tick marks for a time axis measured in seconds. The span is cut into eight
 * parts, and that raw step is snapped to a round value: a 1-2-5 series of fractions below one
 * second, or whole seconds, minutes, hours or days above it. Marks run in whole microseconds from
 * a step multiple at or below the axis start up to the axis end. Each label shows only the day,
 * hour and minute fields the axis range reaches, plus as many fractional digits as the step needs.
 */
import java.awt.Graphics;

/**
 * График с временными метками на оси X.
 */
class RegistratorTimeChart extends RegistratorLineChar {
	/**
	 * Генерация массива значений делений на оси времени.
	 * @param g IN графический контекст
	 * @param fMin IN минимальное значение на оси времени
	 * @param fMax IN максимальное значение на оси времени
	 * @param iWidth IN ширина графического окна
	 * @return массив значений делений на оси Ох
	 */
	protected Marks generateXMarks(Graphics g, double fMin, double fMax,
	    int iWidth) {
		// Выделяем пробел между отметками
		double dGraduation = (fMax - fMin) / 8;
		// Steps below one second snap down to the largest listed value not above the raw step; for
		// example, a span of 0.8 s gives 0.1. A raw step under one microsecond falls back to one
		// second.
		if (dGraduation < 1) {
			if (dGraduation >= 0.5) {
				dGraduation = 0.5; // секунды
			} else if (dGraduation >= 0.2) {
				dGraduation = 0.2;
			} else if (dGraduation >= 0.1) {
				dGraduation = 0.1;
			} else if (dGraduation >= 0.05) {
				dGraduation = 0.05;
			} else if (dGraduation >= 0.02) {
				dGraduation = 0.02;
			} else if (dGraduation >= 0.01) {
				dGraduation = 0.01;
			} else if (dGraduation >= 0.005) {
				dGraduation = 0.005;
			} else if (dGraduation >= 0.002) {
				dGraduation = 0.002;
			} else if (dGraduation >= 0.001) {
				dGraduation = 0.001;
			} else if (dGraduation >= 0.0005) {
				dGraduation = 0.0005;
			} else if (dGraduation >= 0.0002) {
				dGraduation = 0.0002;
			} else if (dGraduation >= 0.0001) {
				dGraduation = 0.0001;
			} else if (dGraduation >= 0.00005) {
				dGraduation = 0.00005;
			} else if (dGraduation >= 0.00002) {
				dGraduation = 0.00002;
			} else if (dGraduation >= 0.00001) {
				dGraduation = 0.00001;
			} else if (dGraduation >= 0.000005) {
				dGraduation = 0.000005;
			} else if (dGraduation >= 0.000002) {
				dGraduation = 0.000002;
			} else if (dGraduation >= 0.000001) {
				dGraduation = 0.000001;
			} else {
				dGraduation = 1;
			}
		} else {
			int seconds, minutes, hours, days;
			// Whole-second steps are split into seconds, minutes, hours and days. The largest
			// nonzero unit is snapped down to 30/20/10/5/2/1 for seconds and minutes, or
			// 20/10/5/2/1 for hours, and days are kept as they are. For example, a 100 s span
			// gives raw 12.5, seconds 12 and a 10 s step; a 4000 s span gives raw 500, minutes 8
			// and a 5-minute step.
			int iGraduation = (int) dGraduation;
			seconds = iGraduation % 60;
			minutes = iGraduation / 60;
			hours = minutes / 60;
			days = hours / 24;
			minutes = minutes % 60;
			hours = hours % 24;
			if (days > 0) {
				dGraduation = days * 60 * 60 * 24;
			} else {
				if (hours > 0) {
					if (hours >= 20) {
						hours = 20;
					} else if (hours >= 10) {
						hours = 10;
					} else if (hours >= 5) {
						hours = 5;
					} else if (hours >= 2) {
						hours = 2;
					} else {
						hours = 1;
					}
					dGraduation = hours * 60 * 60;
				} else {
					if (minutes > 0) {
						if (minutes >= 30) {
							minutes = 30;
						} else if (minutes >= 20) {
							minutes = 20;
						} else if (minutes >= 10) {
							minutes = 10;
						} else if (minutes >= 5) {
							minutes = 5;
						} else if (minutes >= 2) {
							minutes = 2;
						} else {
							minutes = 1;
						}
						dGraduation = minutes * 60;
					} else {
						if (seconds >= 30) {
							seconds = 30;
						} else if (seconds >= 20) {
							seconds = 20;
						} else if (seconds >= 10) {
							seconds = 10;
						} else if (seconds >= 5) {
							seconds = 5;
						} else if (seconds >= 2) {
							seconds = 2;
						} else {
							seconds = 1;
						}
						dGraduation = seconds;
					}
				}
			}
		}
		Marks marks = new Marks();
		// Формируем список отметок
		long igrad = (long) (dGraduation * 1e6);
		// Long microseconds keep repeated additions of small steps exact. The truncating division
		// puts the first mark on a step multiple: fMin 12.3 s with a 5 s step gives 10 s, so the
		// first mark can lie before fMin.
		long imin = ((long) (fMin * 1e6) / igrad) * igrad;// Ближайшее
																					// делимое
		long imax = (long) (fMax * 1e6);
		long tmp;
		tmp = imin;
		int imin_microseconds = (int) (tmp % 1000000);
		tmp /= 1000000;
		int imin_seconds = (int) (tmp % 60);
		tmp /= 60;
		int imin_minutes = (int) (tmp % 60);
		tmp /= 60;
		int imin_hours = (int) (tmp % 24);
		tmp /= 24;
		int imin_days = (int) tmp;
		tmp = imax;
		int imax_microseconds = (int) (tmp % 1000000);
		tmp /= 1000000;
		int imax_seconds = (int) (tmp % 60);
		tmp /= 60;
		int imax_minutes = (int) (tmp % 60);
		tmp /= 60;
		int imax_hours = (int) (tmp % 24);
		tmp /= 24;
		int imax_days = (int) tmp;
		// The loop includes imax, so a mark falls on fMax when fMax is a step multiple: span 0 to
		// 100 s with a 10 s step gives eleven marks.
		for (long value = imin; value <= imax; value += igrad) {
			tmp = value;
			int value_microseconds = (int) (tmp % 1000000);
			tmp /= 1000000;
			int value_seconds = (int) (tmp % 60);
			tmp /= 60;
			int value_minutes = (int) (tmp % 60);
			tmp /= 60;
			int value_hours = (int) (tmp % 24);
			tmp /= 24;
			int value_days = (int) tmp;
			StringBuffer text_buffer = new StringBuffer();
			// Days are followed by a backquote. Hours appear when either bound has a nonzero day
			// or hour field; for span 0 to 4000 s the mark at 300 s reads 0:05:00.
			if ((imin_days > 0) || (imax_days > 0)) {
				text_buffer.append(Integer.toString(value_days));
				text_buffer.append('`');
			}
			if ((imin_days > 0) || (imax_days > 0) || (imin_hours > 0)
			    || (imax_hours > 0)) {
				text_buffer.append(Integer.toString(value_hours));
				text_buffer.append(':');
			}
			if ((imin_days > 0) || (imax_days > 0) || (imin_hours > 0)
			    || (imax_hours > 0) || (imin_minutes > 0) || (imax_minutes > 0)) {
				// Minutes and seconds get a leading zero only when a higher field comes before
				// them, so a seconds-only axis shows 5, not 05.
				if ((value_minutes < 10) && (text_buffer.length() > 0)) {
					text_buffer.append('0');
				}
				text_buffer.append(Integer.toString(value_minutes));
				text_buffer.append(':');
			}
			if ((value_seconds < 10) && (text_buffer.length() > 0)) {
				text_buffer.append('0');
			}
			text_buffer.append(Integer.toString(value_seconds));
			if (dGraduation < 1) {
				text_buffer.append('.');
				StringBuffer micro_buffer = new StringBuffer();
				micro_buffer.append(Integer.toString(value_microseconds));
				// The microsecond count is left-padded to six digits and cut to the digits the
				// step needs; with a 0.1 s step, the mark at 100000 microseconds yields 0.1.
				while (micro_buffer.length() < 6) {
					micro_buffer.insert(0, '0');
				}
				// Количество знаков после точки
				int digits = 1;
				if (dGraduation < 0.00001) {
					digits = 6;
				} else if (dGraduation < 0.0001) {
					digits = 5;
				} else if (dGraduation < 0.001) {
					digits = 4;
				} else if (dGraduation < 0.01) {
					digits = 3;
				} else if (dGraduation < 0.1) {
					digits = 2;
				}
				text_buffer.append(micro_buffer.substring(0, digits));
			}
			Mark new_mark = new Mark();
			new_mark.setValue((float) (value / 1e6));
			new_mark.setText(text_buffer.toString());
			marks.add(new_mark);
		}
		return marks;
	}
}
