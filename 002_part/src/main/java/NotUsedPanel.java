import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Card shown where a channel has no data: its text centred
 */
public class NotUsedPanel extends JPanel {

    private JLabel label = new JLabel("", SwingConstants.CENTER);

    public NotUsedPanel() {
        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
