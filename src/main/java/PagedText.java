/*
 * Wraps a string into text lines of a fixed character count and splits them into pages, then draws
 * one page at a time from a bitmap font strip. layout must run first: it breaks the text at spaces
 * and at '$' markers into lineBuffer, counts the pages and the lines on the last page, and then
 * calls selectPage(1). selectPage copies one page's lines into page. draw paints that array glyph
 * by glyph and adds a page counter when there is more than one page.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedText
{
	
    int linesPerPage; //标识每页需要显示的文字排数
    int width;
    int height;
    int charWidth;
    int lineHeight;
    int originX;	  //x和y是分页文本渲染区的宽高
    int originY;
    int col;	//col标识分页文本显示区文字的右边界
    int pagenum;		//当高宽需要显示字符多余需求时,所需要处理的分页文本显示页数
    int page_row;		//标识最后一页的文本显示行数
    int page_index = 1;
    int s_row;
    Vector lineBuffer;
    String[] page;
    StringBuffer alineBuffer;
    Font font;
	public String pmTag;
	
    /**
     * Character cells are fixed at 6 by 9 pixels whatever font is passed, and col is the right
     * edge. For example, originX 10 and collength 20 give col 130, so a line fits while its length
     * times 6 stays within col minus 6: 124 pixels, or 20 characters.
     */
    public final void layout(String s, Font font, int width, int height, int originX, int originY, int linesPerPage, int collength)
    {
    	page_index = 1;
    	this.font = font;
        lineHeight = 9;
        charWidth = 6;
        this.width = width;
        this.height = height;
        this.originX = originX;
        this.originY = originY;
        this.linesPerPage = linesPerPage;
        col = originX + collength * charWidth;
        alineBuffer = new StringBuffer();
        lineBuffer = new Vector();
        for(int i = 0; i < s.length(); i++)
        {
            alineBuffer.append(s.charAt(i));
            // At a space, the inner loop reads ahead one word. The word stays on the current line
            // if it fits; otherwise the line is emitted and the outer loop reads the word again
            // onto a fresh line.
            if(s.charAt(i) == ' ')
            {
                for(int k = i + 1; k < s.length(); k++)
                {
                    alineBuffer.append(s.charAt(k));
                    if(k == s.length() - 1)
                    {
                        // At the end of the text, the remaining buffer becomes the last line after
                        // a leading '$' or space and a trailing '$' are dropped.
                        if(alineBuffer.charAt(0) == '$')
                            alineBuffer.delete(0, 1);
                        if(alineBuffer.length() * charWidth > col - 6 && alineBuffer.length() > k - i + 1)
                        {
                            alineBuffer.delete(alineBuffer.length() - (k - i), alineBuffer.length());
                            lineBuffer.addElement(new String(alineBuffer));
                            // i-- makes the outer loop step back onto the space at i, so the
                            // pending word is read again into the new line.
                            i--;
                            alineBuffer.delete(0, alineBuffer.length());
                            break;
                        } 
                        if(alineBuffer.charAt(0) == ' ')
                            alineBuffer.delete(0, 1);
                        if(alineBuffer.charAt(alineBuffer.length() - 1) == '$')
                            alineBuffer.delete(alineBuffer.length() - 1, alineBuffer.length());
                        lineBuffer.addElement(new String(alineBuffer));
                        i = k;
                        alineBuffer.delete(0, alineBuffer.length());
                        break;
                    }
                    // '$' acts as a forced line break: the text so far is emitted without the
                    // marker, and the scan goes on into an emptied buffer.
                    if(s.charAt(k) == '$')
                    {
                        if(alineBuffer.length() * charWidth > col - 6 && alineBuffer.length() > k - i + 1)
                        {
                            alineBuffer.delete(alineBuffer.length() - (k - i), alineBuffer.length());
                            lineBuffer.addElement(new String(alineBuffer));
                            i--;
                            alineBuffer.delete(0, alineBuffer.length());
                            break;
                        }
                        alineBuffer.delete(alineBuffer.length() - 1, alineBuffer.length());
                        lineBuffer.addElement(new String(alineBuffer));
                        alineBuffer.delete(0, alineBuffer.length());
                    }
                    if(s.charAt(k) == ' ')
                    {
                        if(alineBuffer.charAt(0) == '$')
                            alineBuffer.delete(0, 1);
                        if(alineBuffer.length() * charWidth > col - 6)
                        {
                            // This cuts the k - i characters read after the space at i, which
                            // include the space at k. i is left unchanged, so the outer loop reads
                            // that word again onto the next line.
                            alineBuffer.delete(alineBuffer.length() - (k - i), alineBuffer.length());
                            lineBuffer.addElement(new String(alineBuffer));
                            alineBuffer.delete(0, alineBuffer.length());
                            break;
                        }
                        alineBuffer.delete(alineBuffer.length() - 1, alineBuffer.length());
                        // The word fits: its trailing space is dropped, and i = k - 1 lets the
                        // outer loop's increment land on the space at k, which starts the next
                        // word.
                        i = k - 1;
                        break;
                    }
                }

            } else
            if(s.charAt(i) == '$')
            {
                alineBuffer.delete(alineBuffer.length() - 1, alineBuffer.length());
                lineBuffer.addElement(new String(alineBuffer));
                alineBuffer.delete(0, alineBuffer.length());
            }
            
        }

        s_row = lineBuffer.size();
        // The page count rounds up. For example, 23 lines at 10 per page give 3 pages with 3 lines
        // on the last, 20 lines give 2 pages with 10 on the last, and 4 lines give 1 page of 4.
        if(s_row > linesPerPage)
        {
            pagenum = s_row / linesPerPage;
            if(s_row % linesPerPage != 0)
            {
                pagenum++;
                page_row = s_row % linesPerPage;
            } else
            {
                page_row = linesPerPage;
            }
        } else
        {
            pagenum = 1;
            page_row = s_row % linesPerPage;
            if(s_row == linesPerPage)
            page_row = linesPerPage;
        }
        System.out.println("s_row="+s_row);
        System.out.println("page_num="+pagenum);
        selectPage(1);
    }

    public final void selectPage(int page)
    {
        this.page = null;
        if(page == pagenum)
        {
            this.page = new String[page_row];
            for(int i = 0; i < this.page.length; i++)
            {
                this.page[i] = (String)lineBuffer.elementAt((page - 1) * linesPerPage + i);
            }

        } else
        {
            this.page = new String[linesPerPage];
            for(int i = 0; i < this.page.length; i++)
            {
                this.page[i] = (String)lineBuffer.elementAt((page - 1) * linesPerPage + i);
            }

        }
    }

    public final void draw(Graphics g)
    {
       g.setFont(font);
        // Each non-space character is clipped to its own 6 by 9 cell, and the font strip is
        // shifted left by letterIndex cells so only that glyph shows through the clip.
        for(int j = 0; j < page.length; j++)
            for(int k = 0; k < page[j].length(); k++)
                if(page[j].charAt(k) != ' ')
                {
                    g.setClip(originX + k * charWidth, originY + j * lineHeight, charWidth, lineHeight);
                    g.drawImage(BeetleCanvas.bmLetter, originX + k * charWidth - BeetleCanvas.letterIndex(page[j].charAt(k)) * charWidth, originY + j * lineHeight, 0);
                }

        // The clip is reset to the full area before the page counter is drawn; otherwise the
        // counter would be clipped to the last glyph cell.
        g.setClip(0, 0, width, height);
        if(pagenum > 1)
            drawOutlinedString(g, page_index + "/" + pagenum, width / 2 - 10, height - 20, 0xffffff, 0);
    }

    /**
     * Draws the text twice in outlineColor, offset one pixel down-right and one pixel up-left,
     * then once in color on top.
     */
    private static void drawOutlinedString(Graphics g, String s, int x, int y, int color, int outlineColor)
    {
        g.setColor(outlineColor);
        g.drawString(s, x + 1, y + 1, 0);
        g.drawString(s, x - 1, y - 1, 0);
        g.setColor(color);
        g.drawString(s, x, y, 0);
    }

    public PagedText()
    {
    }
}
