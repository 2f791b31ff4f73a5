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
			int imin_seconds, imin_minutes, imin_hours, imin_days;
			int iGraduation = (int) dGraduation;
			imin_seconds = iGraduation % 60;
			imin_minutes = iGraduation / 60;
			imin_hours = imin_minutes / 60;
			imin_days = imin_hours / 24;
			imin_minutes = imin_minutes % 60;
			imin_hours = imin_hours % 24;
			if (imin_days > 0) {
				dGraduation = imin_days * 60 * 60 * 24;
			} else {
				if (imin_hours > 0) {
					if (imin_hours >= 20) {
						imin_hours = 20;
					} else if (imin_hours >= 10) {
						imin_hours = 10;
					} else if (imin_hours >= 5) {
						imin_hours = 5;
					} else if (imin_hours >= 2) {
						imin_hours = 2;
					} else {
						imin_hours = 1;
					}
					dGraduation = imin_hours * 60 * 60;
				} else {
					if (imin_minutes > 0) {
						if (imin_minutes >= 30) {
							imin_minutes = 30;
						} else if (imin_minutes >= 20) {
							imin_minutes = 20;
						} else if (imin_minutes >= 10) {
							imin_minutes = 10;
						} else if (imin_minutes >= 5) {
							imin_minutes = 5;
						} else if (imin_minutes >= 2) {
							imin_minutes = 2;
						} else {
							imin_minutes = 1;
						}
						dGraduation = imin_minutes * 60;
					} else {
						if (imin_seconds >= 30) {
							imin_seconds = 30;
						} else if (imin_seconds >= 20) {
							imin_seconds = 20;
						} else if (imin_seconds >= 10) {
							imin_seconds = 10;
						} else if (imin_seconds >= 5) {
							imin_seconds = 5;
						} else if (imin_seconds >= 2) {
							imin_seconds = 2;
						} else {
							imin_seconds = 1;
						}
						dGraduation = imin_seconds;
					}
				}
			}
		}
		Marks marks = new Marks();
		// Формируем список отметок
		long igrad = (long) (dGraduation * 1e6);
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
				while (micro_buffer.length() < 6) {
					micro_buffer.insert(0, '0');
				}
				// Количество знаков после точки
				int skip = 1;
				if (dGraduation < 0.00001) {
					skip = 6;
				} else if (dGraduation < 0.0001) {
					skip = 5;
				} else if (dGraduation < 0.001) {
					skip = 4;
				} else if (dGraduation < 0.01) {
					skip = 3;
				} else if (dGraduation < 0.1) {
					skip = 2;
				}
				text_buffer.append(micro_buffer.substring(0, skip));
			}
			Mark new_mark = new Mark();
			new_mark.setValue((float) (value / 1e6));
			new_mark.setText(text_buffer.toString());
			marks.add(new_mark);
		}
		return marks;
	}
}
