/*
 * Edits Global.query.description.text through a scrollable text area. dataChanged loads the text,
 * and commitData writes the area's contents back. Any document edit calls the optional Changeable.
 */
import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DescriptionPanel extends JPanel {
	private JScrollPane scrollPane = new JScrollPane();
	private JTextArea textArea = new JTextArea();
	
	/**
	 * A null value means edits are not reported to anyone.
	 */
	private Changeable onChange = null;

	public DescriptionPanel() {
		super();
		createPanel();
		languageChanged();
	}
	
	private void createPanel() {
		JPanel panel = this;
		panel.setLayout(new BorderLayout());
		panel.add(scrollPane, BorderLayout.CENTER);
		
		createScrollPane();
	}
	
	private void createScrollPane() {
		JScrollPane pane = scrollPane;
		pane.setViewportView(textArea);
		
		createTextArea();
	}
	
	private void createTextArea() {
		JTextArea area = textArea;
		// Insertions, removals and attribute changes all funnel into changed.
		area.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				descriptionTextArea_changeUpdate(e);
			}
			
			public void removeUpdate(DocumentEvent e) {
				descriptionTextArea_removeUpdate(e);
			}
			
			public void insertUpdate(DocumentEvent e) {
				descriptionTextArea_insertUpdate(e);
			}
		});
	}
	
	private void descriptionTextArea_changeUpdate(DocumentEvent e) {
		changed();
	}
	
	private void descriptionTextArea_removeUpdate(DocumentEvent e) {
		changed();
	}
	
	private void descriptionTextArea_insertUpdate(DocumentEvent e) {
		changed();
	}
	
	public void setOnChange(Changeable onChange) {
		this.onChange = onChange;
	}
	
	/**
	 * Unlike clear, this always calls changed, even when the area was already empty and no
	 * document event fired.
	 */
	public void delete() {
		textArea.setText("");
		changed();
	}
	
	public void clear() {
		textArea.setText("");
	}
	
	private void changed() {
		if(onChange != null) {
			onChange.changed();
		}
	}
	
	public void languageChanged() {
		
	}
	
	public void dataChanged() {
		// The callback is detached while the stored text is loaded, so loading does not count as
		// an edit. It is restored afterwards.
		Changeable onChange = this.onChange;
		this.onChange = null;
		textArea.setText(Global.query.description.text);
		// Moves the view back to the start of the loaded text.
		textArea.setCaretPosition(0);
		this.onChange = onChange;
	}
	
	public void gotoFirstRecord() {
		textArea.setCaretPosition(0);
	}
	
	public void gotoLastRecord() {
		// The text is one block with no records, so the last position is treated like the first.
		gotoFirstRecord();
	}
	
	public void commitData() {
		Global.query.description.text = textArea.getText();
	}
}
