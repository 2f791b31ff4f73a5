/*
 * Provides a horizontal Swing bar of five record-navigation buttons (first, prior, next, last,
 * delete) that a caller drives by record position. Each button's click passes through one shared
 * internal listener. That listener finds the button by identity and fires a new ACTION_PERFORMED
 * event, with this panel as its source, only to the listeners registered for that button.
 * Visibility, icon and tooltip getters and setters pass straight through to the matching button.
 * Callers register listeners with the add methods and call applyPosition whenever the current
 * record or the record count changes, since until then the buttons keep Swing's default enabled
 * state.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public class BzNavigator extends JPanel
{
  /**
   * MemberFields
   */
  private JPanel mainPanel = this;
  /**
   * Buttons are created with no text or icon, so their look comes only from the icon and tooltip
   * setters below.
   */
  private JButton firstButton = new JButton();
  private JButton priorButton = new JButton();
  private JButton nextButton = new JButton();
  private JButton lastButton = new JButton();
  private JButton deleteButton = new JButton();

  /**
   * One listener list per button keeps outside subscribers apart: a click on one button notifies
   * only that button's list, never the others.
   */
  private EventListenerList firstButtonListenerList = new EventListenerList();
  private EventListenerList priorButtonListenerList = new EventListenerList();
  private EventListenerList nextButtonListenerList = new EventListenerList();
  private EventListenerList lastButtonListenerList = new EventListenerList();
  private EventListenerList deleteButtonListenerList = new EventListenerList();

  /**
   * コンストラクタ。
   */
  public BzNavigator()
  {
    // UI初期化。
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

    // Children are added in this order, so the X_AXIS BoxLayout places them left to right as
    // first, prior, next, last, delete.
    mainPanel.add(firstButton);
    mainPanel.add(priorButton);
    mainPanel.add(nextButton);
    mainPanel.add(lastButton);
    mainPanel.add(deleteButton);

    // イベントをバインド。
    ActionListener listener = new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        button_actionPerformed(e);
      }
    };
    // The same listener instance is attached to all five buttons, and button_actionPerformed tells
    // them apart by the event source.
    firstButton.addActionListener(listener);
    priorButton.addActionListener(listener);
    nextButton.addActionListener(listener);
    lastButton.addActionListener(listener);
    deleteButton.addActionListener(listener);
  }

  /**
   * [先頭行へ] ボタンの Visibleプロパティ。
   */
  public boolean isFirstButtonVisible()
  {
    return firstButton.isVisible();
  }

  public void setFirstButtonVisible(boolean newVisible)
  {
    firstButton.setVisible(newVisible);
  }

  /**
   * [後退] ボタンの Visibleプロパティ。
   */
  public boolean isPriorButtonVisible()
  {
    return priorButton.isVisible();
  }

  public void setPriorButtonVisible(boolean newVisible)
  {
    priorButton.setVisible(newVisible);
  }

  /**
   * [前進] ボタンの Visibleプロパティ。
   */
  public boolean isNextButtonVisible()
  {
    return nextButton.isVisible();
  }

  public void setNextButtonVisible(boolean newVisible)
  {
    nextButton.setVisible(newVisible);
  }

  /**
   * [最終行へ] ボタンの Visibleプロパティ。
   */
  public boolean isLastButtonVisible()
  {
    return lastButton.isVisible();
  }

  public void setLastButtonVisible(boolean newVisible)
  {
    lastButton.setVisible(newVisible);
  }

  /**
   * [削除] ボタンの Visibleプロパティ。
   */
  public boolean isDeleteButtonVisible()
  {
    return deleteButton.isVisible();
  }

  public void setDeleteButtonVisible(boolean newVisible)
  {
    deleteButton.setVisible(newVisible);
  }

  /**
   * [先頭行へ] ボタンの Iconプロパティ。
   */
  public Icon getFirstButtonIcon()
  {
    return firstButton.getIcon();
  }

  public void setFirstButtonIcon(Icon newIcon)
  {
    firstButton.setIcon(newIcon);
  }

  /**
   * [後退] ボタンの Iconプロパティ。
   */
  public Icon getPriorButtonIcon()
  {
    return priorButton.getIcon();
  }

  public void setPriorButtonIcon(Icon newIcon)
  {
    priorButton.setIcon(newIcon);
  }

  /**
   * [前進] ボタンの Iconプロパティ。
   */
  public Icon getNextButtonIcon()
  {
    return nextButton.getIcon();
  }

  public void setNextButtonIcon(Icon newIcon)
  {
    nextButton.setIcon(newIcon);
  }

  /**
   * [最終行へ] ボタンの Iconプロパティ。
   */
  public Icon getLastButtonIcon()
  {
    return lastButton.getIcon();
  }

  public void setLastButtonIcon(Icon newIcon)
  {
    lastButton.setIcon(newIcon);
  }

  /**
   * [削除] ボタンの Iconプロパティ。
   */
  public Icon getDeleteButtonIcon()
  {
    return deleteButton.getIcon();
  }

  public void setDeleteButtonIcon(Icon newIcon)
  {
    deleteButton.setIcon(newIcon);
  }

  /**
   * [先頭行へ] ボタンの ToolTipTextプロパティ。
   */
  public String getFirstButtonToolTipText()
  {
    return firstButton.getToolTipText();
  }

  public void setFirstButtonToolTipText(String newText)
  {
    firstButton.setToolTipText(newText);
  }

  /**
   * [後退] ボタンの ToolTipTextプロパティ。
   */
  public String getPriorButtonToolTipText()
  {
    return priorButton.getToolTipText();
  }

  public void setPriorButtonToolTipText(String newText)
  {
    priorButton.setToolTipText(newText);
  }

  /**
   * [前進] ボタンの ToolTipTextプロパティ。
   */
  public String getNextButtonToolTipText()
  {
    return nextButton.getToolTipText();
  }

  public void setNextButtonToolTipText(String newText)
  {
    nextButton.setToolTipText(newText);
  }

  /**
   * [最終行へ] ボタンの ToolTipTextプロパティ。
   */
  public String getLastButtonToolTipText()
  {
    return lastButton.getToolTipText();
  }

  public void setLastButtonToolTipText(String newText)
  {
    lastButton.setToolTipText(newText);
  }

  /**
   * [削除] ボタンの ToolTipTextプロパティ。
   */
  public String getDeleteButtonToolTipText()
  {
    return deleteButton.getToolTipText();
  }

  public void setDeleteButtonToolTipText(String newText)
  {
    deleteButton.setToolTipText(newText);
  }

  /**
   * 位置に応じて、ボタンのEnabledを変更します。
   * @param position
   * @param count
   */
  public void applyPosition(int position, int count)
  {
    // position is treated as a zero-based index into count records; a negative count is clamped to
    // zero so it falls into the no-record case.
    if (count < 0) {
      count = 0;
    }
    // With no records every button, delete included, is disabled whatever the position.
    if (count == 0) {
      // no record.
      firstButton.setEnabled(false);
      priorButton.setEnabled(false);
      nextButton.setEnabled(false);
      lastButton.setEnabled(false);
      deleteButton.setEnabled(false);
    }
    else if (position <= 0) {
      // first record.
      firstButton.setEnabled(false);
      priorButton.setEnabled(false);
      // At the first record, next and last depend on whether another record exists: for count 1
      // and position 0 both are disabled, and for count 3 and position 0 both are enabled. This
      // branch is tested before the last-record one, so a single record is handled here, and any
      // negative position is also treated as the first record.
      nextButton.setEnabled(count > 1);
      lastButton.setEnabled(count > 1);
      deleteButton.setEnabled(true);
    }
    else if (position == count - 1) {
      // last record.
      firstButton.setEnabled(true);
      // Reached when position equals count-1 with count at least 2, e.g. position 2 of count 3:
      // backward moves and delete stay enabled, while forward moves are disabled.
      priorButton.setEnabled(true);
      nextButton.setEnabled(false);
      lastButton.setEnabled(false);
      deleteButton.setEnabled(true);
    }
    else {
      // first < cursor < last.
      firstButton.setEnabled(true);
      // Any other position enables every button, e.g. position 1 of count 3.
      priorButton.setEnabled(true);
      nextButton.setEnabled(true);
      lastButton.setEnabled(true);
      deleteButton.setEnabled(true);
    }
  }

  /**
   * [先頭行へ] ボタンにアクションリスナを追加します。
   * @param listener the ActionListener
   */
  public void addFirstButtonActionListener(ActionListener listener)
  {
    // EventListenerList does not filter duplicates, so registering the same listener twice makes
    // it fire twice per click; a null listener is ignored.
    firstButtonListenerList.add(ActionListener.class, listener);
  }

  /**
   * [後退] ボタンにアクションリスナを追加します。
   * @param listener the ActionListener
   */
  public void addPriorButtonActionListener(ActionListener listener)
  {
    priorButtonListenerList.add(ActionListener.class, listener);
  }

  /**
   * [前進] ボタンにアクションリスナを追加します。
   * @param listener the ActionListener
   */
  public void addNextButtonActionListener(ActionListener listener)
  {
    nextButtonListenerList.add(ActionListener.class, listener);
  }

  /**
   * [最終行へ] ボタンにアクションリスナを追加します。
   * @param listener the ActionListener
   */
  public void addLastButtonActionListener(ActionListener listener)
  {
    lastButtonListenerList.add(ActionListener.class, listener);
  }

  /**
   * [削除] ボタンにアクションリスナを追加します。
   * @param listener the ActionListener
   */
  public void addDeleteButtonActionListener(ActionListener listener)
  {
    deleteButtonListenerList.add(ActionListener.class, listener);
  }

  public void removeFirstButtonActionListener(ActionListener listener)
  {
    // Removes one registration of the listener; removing a listener that was never added leaves
    // the list unchanged.
    firstButtonListenerList.remove(ActionListener.class, listener);
  }

  public void removePriorButtonActionListener(ActionListener listener)
  {
    priorButtonListenerList.remove(ActionListener.class, listener);
  }

  public void removeNextButtonActionListener(ActionListener listener)
  {
    nextButtonListenerList.remove(ActionListener.class, listener);
  }

  public void removeLastButtonActionListener(ActionListener listener)
  {
    lastButtonListenerList.remove(ActionListener.class, listener);
  }

  public void removeDeleteButtonActionListener(ActionListener listener)
  {
    deleteButtonListenerList.remove(ActionListener.class, listener);
  }

  //--- 内部処理 ---

  /**
   * ボタン イベントをフックします。
   * @param e
   */
  private void button_actionPerformed(ActionEvent e)
  {
    // Buttons are matched by reference, and only these five buttons carry the shared listener, so
    // exactly one forwarding method runs per click.
    Object source = e.getSource();
    if (source == firstButton) {
      firstButton_actionPerformed(e);
    }
    if (source == priorButton) {
      priorButton_actionPerformed(e);
    }
    if (source == nextButton) {
      nextButton_actionPerformed(e);
    }
    if (source == lastButton) {
      lastButton_actionPerformed(e);
    }
    if (source == deleteButton) {
      deleteButton_actionPerformed(e);
    }
  }

  private void firstButton_actionPerformed(ActionEvent e)
  {
    // The incoming button event is not passed on. Subscribers get a new event whose source is this
    // panel, so they cannot tell buttons apart by source and rely on having subscribed to a
    // specific button.
    actionPerformed(this, firstButtonListenerList);
  }

  private void priorButton_actionPerformed(ActionEvent e)
  {
    actionPerformed(this, priorButtonListenerList);
  }

  private void nextButton_actionPerformed(ActionEvent e)
  {
    actionPerformed(this, nextButtonListenerList);
  }

  private void lastButton_actionPerformed(ActionEvent e)
  {
    actionPerformed(this, lastButtonListenerList);
  }

  private void deleteButton_actionPerformed(ActionEvent e)
  {
    actionPerformed(this, deleteButtonListenerList);
  }

  private void actionPerformed(Object source, EventListenerList list)
  {
    // The event carries an empty action command, so listeners get no button-specific string
    // either.
    ActionEvent event = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "");
    // getListeners returns a new array, so a listener that adds or removes subscribers during
    // notification does not change the set notified in this round.
    EventListener[] listeners = list.getListeners(ActionListener.class);
    if (listeners == null) {
      return;
    }
    // Listeners run synchronously on the thread that delivered the click, normally the event
    // dispatch thread; an exception thrown by one of them stops the rest from being called.
    for (int i = 0; i < listeners.length; i++) {
      ((ActionListener)listeners[i]).actionPerformed(event);
    }
  }
}
