package com.fr.dialog;

import java.awt.Window;

import javax.swing.JPanel;

/**
 *
 * 控件显示窗口的基类
 *
 */

public class BasicPane extends JPanel{
    public BasicPane(){
        super();
    }//BasicPane(

    /**
     * 在对话框中显示当前面板
     * @param 当前面板的父窗口
     * @return 显示的BasicDialog本身
     */
    public BasicDialog showWindow(Window parentWindow){
        // Defaults to no title and a 640 by 480 window.
        return showWindow(parentWindow, null, 640, 480);
    }

    /**
     * 在对话框中显示当前面板
     * @param 当前面板的父窗口
     * @param 当前面板显示窗口的标题
     * @param 窗口的宽度
     * @param 窗口的高度
     */
    public BasicDialog showWindow(Window parentWindow, String title, int width, int height){
        return BasicDialog.showWindow(parentWindow, this, title, width, height);
    }

    /**
     * Does nothing here; a subclass throws to signal invalid input.
     */
    public void checkValid()  throws Exception{
    }
}//end class BasicPane(
