/**
 * Builds axis marks for a time axis whose values are seconds. It picks a step near one eighth of
 * the range, snapped to a 1-2-5 fraction of a second below one second, or above it to a round
 * count of seconds, minutes or hours, or to whole days. Marks run from min, rounded to a multiple
 * of that step, up to max, counted in whole microseconds. Each mark keeps its value in seconds and
 * a label showing days, hours, minutes and seconds only as far as the range endpoints need, plus
 * decimal places when the step is under a second.
 */
class TimeChart extends LineChart {
	@Override
	protected Chart.Marks generateMarks(float min, float max, int w) {
		if (min == -3.4140396F)
			System.out.println();
		// aim for about eight marks across the range
		double graduation = (max - min) / 8.0;
		if (graduation < 1) {
			// 0.1, 0.2, 0.5
			if (graduation >= 0.5) {
				graduation = 0.5;
			} else if (graduation >= 0.2) {
				graduation = 0.2;
			} else if (graduation >= 0.1) {
				graduation = 0.1;
			// 0.01, 0.02, 0.05
			} else if (graduation >= 0.05) {
				graduation = 0.05;
			} else if (graduation >= 0.02) {
				graduation = 0.02;
			} else if (graduation >= 0.01) {
				graduation = 0.01;
			// 0.001, 0.002, 0.005
			} else if (graduation >= 0.005) {
				graduation = 0.005;
			} else if (graduation >= 0.002) {
				graduation = 0.002;
			} else if (graduation >= 0.001) {
				graduation = 0.001;
			// 0.0001, 0.0002, 0.0005
			} else if (graduation >= 0.0005) {
				graduation = 0.0005;
			} else if (graduation >= 0.0002) {
				graduation = 0.0002;
			} else if (graduation >= 0.0001) {
				graduation = 0.0001;
			// 0.00001, 0.00002, 0.00005
			} else if (graduation >= 0.00005) {
				graduation = 0.00005;
			} else if (graduation >= 0.00002) {
				graduation = 0.00002;
			} else if (graduation >= 0.00001) {
				graduation = 0.00001;
			// 0.000001, 0.000002, 0.000005
			} else if (graduation >= 0.000005) {
				graduation = 0.000005;
			} else if (graduation >= 0.000002) {
				graduation = 0.000002;
			} else if (graduation >= 0.000001) {
				graduation = 0.000001;
			} else {
				graduation = 1;
			}
		} else
		{
			// The step is split into days, hours, minutes and seconds, and only the largest
			// nonzero unit is rounded down to 1, 2, 5, 10, 20 or 30. A 1000 s range gives 125 s,
			// which is 2 min 5 s, so the step becomes 120 s.
			int tmp = (int) graduation;
			// seconds 1 : 60
			// minutes 60 : 3600
			// hour 3600 : 86400
			// days
			int seconds = tmp % 60;
			tmp = tmp / 60;
			int minutes = tmp % 60;
			tmp = tmp / 60;
			int hours = tmp % 24;
			tmp = tmp / 24;
			int days = tmp;
			if (days > 0) {
				// Whole days are kept as they are rather than rounded to a set value.
				graduation = days * 86400;
			} else if (hours > 0) {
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
				graduation = hours * 60 * 60;
			} else if (minutes > 0) {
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
				graduation = minutes * 60;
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
				graduation = seconds;
			}

		}
		Chart.Marks marks = new Chart.Marks();

		// imin is truncated toward zero to a multiple of the step: min 125.3 s with a 120 s step
		// gives 120 s.
		long igrad = (long) (graduation*1000000);
		long imin = ((long)(min*1000000)/igrad)*igrad;
		long imax = ((long)(max*1000000));

		long tmp = imin;
		int imin_microseconds = (int) (tmp % 1000000);
		tmp = tmp / 1000000;
		int imin_seconds = (int) (tmp % 60);
		tmp = tmp / 60;
		int imin_minutes = (int) (tmp % 60);
		tmp = tmp / 60;
		int imin_hours = (int) (tmp % 24);
		tmp = tmp / 24;
		int imin_days = (int) (tmp);

		// The endpoint fields decide which label parts appear, so all marks from one call share
		// one format.
		tmp = imax;
		int imax_microseconds = (int) (tmp % 1000000);
		tmp = tmp / 1000000;
		int imax_seconds = (int) (tmp % 60);
		tmp = tmp / 60;
		int imax_minutes = (int) (tmp % 60);
		tmp = tmp / 60;
		int imax_hours = (int) (tmp % 24);
		tmp = tmp / 24;
		int imax_days = (int) (tmp);

		for (long value = imin; value <= imax; value = value + igrad) {

			tmp = value;
			int value_microseconds = (int) (tmp % 1000000);
			tmp = tmp / 1000000;
			int value_seconds = (int) (tmp % 60);
			tmp = tmp / 60;
			int value_minutes = (int) (tmp % 60);
			tmp = tmp / 60;
			int value_hours = (int) (tmp % 24);
			tmp = tmp / 24;
			int value_days = (int) (tmp);

			StringBuffer buffer = new StringBuffer();

			// Days end with a backquote, so 1 day 2 h 3 min 4 s reads 1`2:03:04 once the range
			// reaches a day.
			if ((imin_days>0) || (imax_days>0)) {
				buffer.append(Integer.toString(value_days));
				buffer.append('`');
			}

			if ((imin_days>0) || (imax_days>0) || (imin_hours>0) || (imax_hours>0)) {
				buffer.append(Integer.toString(value_hours));
				buffer.append(':');
			}
			if ((imin_days>0) || (imax_days>0) || (imin_hours>0) || (imax_hours>0) || (imin_minutes>0) || (imax_minutes>0)) {
				// Minutes and seconds are zero-padded only when a larger field precedes them, so a
				// seconds-only axis reads 5 while a minutes axis reads 1:05.
				if ((value_minutes < 10) && (buffer.length() > 0)) {
					buffer.append('0');
				}

				buffer.append(Integer.toString(value_minutes));
				buffer.append(':');
			}

			if ((value_seconds < 10) && (buffer.length() > 0)) {
				buffer.append('0');
			}

			buffer.append(Integer.toString(value_seconds));

			// microseconds
			{
				if (graduation < 1) {
					buffer.append('.');
					StringBuffer micro_buffer = new StringBuffer();
					micro_buffer.append(Integer.toString(value_microseconds));
					while (micro_buffer.length() < 6)
						micro_buffer.insert(0, '0');
					// The number of decimal places follows the step: steps from 0.5 s to 0.1 s
					// show one digit, from 0.05 s to 0.01 s two, and so on up to six. 1.25 s with
					// a 0.05 s step gives 250000 microseconds, which is cut to 25 and shown as
					// 1.25.
					int n = 1;
					if (graduation < 0.00001)
						n = 6;
					else if (graduation < 0.0001)
						n = 5;
					else if (graduation < 0.001)
						n = 4;
					else if (graduation < 0.01)
						n = 3;
					else if (graduation < 0.1)
						n = 2;
					buffer.append(micro_buffer.substring(0, n));
				}
			}

			Chart.Mark new_mark = new Chart.Mark();

			// The mark value is converted back from microseconds to seconds.
			new_mark.setValue ((float)(value/1000000.0));
			new_mark.setText(buffer.toString());

			marks.add(new_mark);
		}
		return marks;
	}
}
