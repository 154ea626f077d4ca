package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.GraphHelper;

import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Upload Image.
 *
 */
public class UploadedImage implements Painter {
 
     /**
      * byte[] which store the image.
      */
     private byte[] bytes = null;
 
     /**
      * Image.
      */
     private transient Image image;
 
     /**
      * Constructor of UploadedImage.
      * @param b, byte[] which store the image.
      */
     public UploadedImage(byte[] b) {
         this.bytes = b;
         readImage();
     }
 
     /**
      * image is transient, so after deserialization it is null and is rebuilt here from bytes on
      * the next getImage call.
      */
     private void readImage() {
         if (image != null) {
             return;
         }
         // bytes must be non-null, since ByteArrayInputStream throws NullPointerException on null.
         ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
         try{
             image = BaseUtils.readImage(bis);
             bis.close();
         } catch (IOException e) {
             // An unreadable image falls back to the default image instead of failing
             // construction.
             image = BaseCoreConstants.getDefaultImage();
         }
     }
 
     /**
      * get the bytes of the image
      * @return image content, bytes.
      */
     public byte[] getBytes() {
         return bytes;
     }
 
     /**
      * set bytes of the image.
      * @param bs, bytes of the image.
      */
     public void setBytes(byte[] bs) {
         this.bytes = bs;
         this.image = null;
     }
 
     public Image getImage() {
         readImage();
         return image;
     }
     
    /**
      * Paints this uploaded image
      * 
      * @param g 画布
      * @param x x坐标
      * @param y y坐标
      * @param style 风格
      **/     
    public void paint(Graphics g, double x, double y, Style style) {
        Image m = this.getImage();
        GraphHelper.paintImage(g, (int) x, (int) y, m, style, style
                .getImageLayout(), -1, -1);
    }

    /**
     * 读取xml定义
     * @param xmlTag XML标签
     */
    public void readXML(Element xmlTag) {
    }

    /**
     * 写入xml定义.
     * @param writer - 指明输出XML信息的writer
     */
    public void writeXML(PrintWriter writer) {
    }
    
    /**
     * Clone 方法
     * @return 如果克隆成功, 则返回克隆的对象
     * @exception CloneNotSupportedException 如果不支持克隆, 则抛出异常
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares the byte array and the loaded image.
        return super.clone();
    }
}
