/*
 * An abstract SMS charge flow that draws its own framed pages and runs blocking input loops, while
 * subclasses supply the screen, keys, colours, text splitting, item data and the store name.
 * loadState must run first: it sizes every per-item array to 20, calls initItems, copies the
 * subclass settings into fields, then reads or creates the stored counters. trySend then checks an
 * item's limit and either shows failure messages or enters runCharge. runCharge steps through
 * currentState, shows the fee text through runTextPage, and on success records the send through
 * recordSent and saveState. Layout comes from getContentTop, getContentBottom, getInnerWidth and
 * getInnerHeight.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Each drawing loop calls getOffscreenGraphics, redraws the whole page through getGraphics, then
 * calls flushScreen. Input is polled through isKeyPressed, isHandleBackKey and isCancelled inside
 * the same loop.
 */
public abstract class SmsChargeMenu {

    // 计费页面的布局模式
    // 按行滚动
    public static final int LAYOUT_SCROLL_CHAR       = 0;

    // 按页滚动
    public static final int LAYOUT_SCROLL_LINE_PAGE  = 1;

    // 计费状态
    public final int idleState = 0;
    public final int waitState = 1;
    /**
     * Compared against getSendState() in runCharge; currentState itself is set with the literals 0
     * and 2 there.
     */
    public final int doneState = 2;

    /**
     * With the defaults the title band plus one margin puts the content top at 8 + 36 = 44 pixels.
     */
    public static int marginSize = 8;
    public static int titleHeight = 36;
    /**
     * Static and loaded lazily by the first drawBackground call, so one image is shared by every
     * instance.
     */
    public static Image logoImage = null;
    /**
     * Static, so the value loadState copies from getBottomBarHeight is shared across instances.
     */
    public static int bottomBarHeight = 40;

    // 计费选项
    public int[] itemIds = new int[0];
    /**
     * Per item, the texts getItemText picks from: slot 0 when the item has no limit, otherwise the
     * slot equal to its current sent count.
     */
    public String[][]/*<2个一组>*/ itemVariants = new String[0][0];
    /**
     * Per item, the message recordSent shows after a send; for limited items it is indexed by the
     * new count minus one, so it needs maxCounts entries.
     */
    public String[][]/*<maxItem * maxCount>*/ alternateTexts = new String[0][0];
    /**
     * Per item, the text showLimitReached displays when the item cannot be charged again.
     */
    public String[] limitMessages = new String[0];
    /**
     * Zero means unlimited; a positive value caps sentCounts for that item in trySend.
     */
    public int[] maxCounts = new int[0];
    /**
     * Persisted send count per item; readState can replace the array with one of the stored
     * length.
     */
    public int[] sentCounts = new int[0];
    /**
     * Shown as both the fee in yuan and the number of messages, and compared with sentCount in
     * runCharge.
     */
    public int[] feePerItem = new int[0];
    public int[] extraValues = new int[0];  // 附加信息。

    // 首页界面
    public String headerNote = null;
    /**
     * Filled from getMenuItems by loadState.
     */
    public String[] menuItems;
    public int layoutMode = LAYOUT_SCROLL_CHAR;
    public String titleColorCode = "888";
    public String noteText = null;

    // 计费页面
    public int sentCount = 0;
    /**
     * Placed before the item and fee text in runCharge; when colours differ, a non-empty value is
     * followed by '|' so buildItems colours it as its own segment.
     */
    public String prefixText = "";
    public String suffixText = "";
    /**
     * Used as the soft-key labels of the charge page, read as bts[0] and bts[1], so it needs at
     * least two entries before a charge is shown; loadState resets it to null.
     */
    public String[] itemTexts;

    // 区域划分
    //  __________________
    //  |(margin)        |
    //  |    (title)     |
    //  |(margin)        |
    // !|________________| ------ getContentTop
    //  |(margin)        |
    //  |                |
    //  |                |
    //  |      内容      |
    //  |                |
    //  |                |
    //  |(margin)        |
    // !|________________| ----- getContentBottom
    //  |(margin)        |
    //  |                |
    //  |    (bottom)    |
    //  |__________________

    public int lineGap = 10;
    /**
     * Overwritten by getMaxTextLength in loadState.
     */
    public int maxLength = 100;
    /**
     * Drives runCharge: 0 shows the fee page, 1 shows the prompt, 2 settles the charge; both exits
     * of state 2 reset it to idleState (0).
     */
    public int currentState = idleState;
    char separatorChar = '\0';
    /**
     * This and the next three colour fields are copied from the getters in loadState, but the
     * drawing code here calls the getters directly.
     */
    public int backColor = 0xffffff;
    public int textColor = 0;
    public int firstColor = 0;
    public int thirdColor = 0;
    /**
     * Chooses the colour pair for two-segment text in buildItems: true gives first and fore
     * colours, false gives fore and third; runCharge sets it from which of prefixText and
     * suffixText is empty.
     */
    public boolean firstAFG = false;

    public abstract int getScreenWidth();
    public abstract int getScreenHeight();
    public abstract Canvas getGraphics();
    public abstract int getFontHeight();
    public abstract void flushScreen();

    /**
     * Called at the top of every frame before drawing; its return value is not used, so any effect
     * it has must happen inside the call.
     */
    public abstract Canvas getOffscreenGraphics();
    /**
     * Serves as the confirm test in runTextPage and showMessage.
     */
    public abstract boolean isHandleBackKey();
    public abstract boolean isKeyPressed(int key);
    /**
     * Treated exactly like the down key in runTextPage.
     */
    public abstract boolean isScrollDown();
    /**
     * Draws an outline one pixel outside the track, then a filled block sized to the visible part.
     * total must be non-zero, and in page mode count must be non-zero too, or the division throws.
     */
    private void drawScrollBar(int x, int y, int width, int height, int index, int count, int total) {
        getGraphics().setColor(getForeColor());
        getGraphics().drawRect(x - 1, y - 1, width + 1, height + 1);

        int blockLen, blockPos;
        switch (layoutMode) {
        case LAYOUT_SCROLL_CHAR:        // 按行显示
            // Line mode example: height 100, total 20, count 5, index 10 gives blockLen 5*100/20 =
            // 25 and blockPos 10*100/20 + 1 = 51.
            blockLen = Math.min(count, total - index) * height / total;
            blockPos = index * height / total + 1;
            break;
        case LAYOUT_SCROLL_LINE_PAGE:   // 按页显示
            // Page mode uses the page count rounded up. With total 12 and count 5 there are 3
            // pages, so blockLen is 100/3 = 33. Index 5 is on page 1, so blockPos is 33.
            blockLen = height / (total % count == 0 ? total / count : total / count + 1);
            blockPos = index / count * blockLen;
            break;
        default:
            blockPos = blockLen = height;
        }
        // Inset one pixel on each side and one pixel shorter, so the block does not cover the
        // outline.
        getGraphics().fillRect(x + 1, blockPos + y, width - 2, blockLen - 1);
    }

    // 休眠固定的100毫秒，参数不起作用
    private static void pause(long ms) {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The stored layout is sentCount, then a length, then that many ints. The stored length
     * decides the new sentCounts size, even if it differs from the 20 slots loadState allocated.
     */
    private void readState(DataInputStream stream) throws IOException {
        sentCount = stream.readInt();
        sentCounts = new int[stream.readInt()];
        for (int i = 0; i < sentCounts.length; i++) {
            sentCounts[i] = stream.readInt();
        }
        afterStateRead();
    }

    /**
     * Must write fields in exactly the order readState reads them. It also calls afterStateRead,
     * so that hook runs after every save as well as every load.
     */
    private void writeState(DataOutputStream stream) throws IOException {
        stream.writeInt(sentCount);
        stream.writeInt(sentCounts.length);
        System.out.println("ch_count.length =" + sentCounts.length);
        for (int i = 0; i < sentCounts.length; i++) {
            stream.writeInt(sentCounts[i]);
            System.out.println("ch_count[" + i + "]=" + sentCounts[i]);
        }
        afterStateRead();
    }

    // 计费辅助方法
    /**
     * 显示可滚动的文本页面。
     * @return 确认键返回true，取消返回false
     */
    private boolean runTextPage(String msg, String[] bts) {
        String[] msgs1;
        if (getFirstColor() == getForeColor() && getForeColor() == getThirdColor()) {// 默认的单颜色行
            msgs1 = splitTextWidth(msg, '|', getInnerWidth());
        } else {
            // Left null in multi-colour mode; every later read of msgs1 sits behind the same
            // all-colours-equal test.
            msgs1 = null;
        }
        // Example: a 320 px screen gives innerHeight 276 - 44 = 232; with a 16 px font, c = 232 /
        // 21 = 11 lines per page.
        int c = getInnerHeight() / (getFontHeight() + 5);// 每页行数
        int step;
        switch (layoutMode) {
        case LAYOUT_SCROLL_CHAR:
            step = 1;
            break;
        case LAYOUT_SCROLL_LINE_PAGE:
            step = c;
            break;
        default:
            step = 1;
            break;
        }

        int top = 0;
        // Computed before the first frame, so a text that already fits on one page can be
        // confirmed at once; isSingleColumn skips the check entirely.
        boolean noKey;  // 是否已显示到末尾
        if (isSingleColumn()) {
            noKey = true;
        } else if (getFirstColor() != getForeColor()
                || getForeColor() != getThirdColor()) {
            String[][] items = buildItems(splitLines(msg));
            noKey = top + c >= items.length;
        } else {
            noKey = top + c >= msgs1.length;
        }

        for (;;) {
            getOffscreenGraphics();
            // Confirm is honoured only when the end is visible; before that the key press has no
            // effect.
            if (isHandleBackKey() && noKey) {
                return true;
            }
            if (isCancelled()) {
                break;
            }
            if (isKeyPressed(getUpKey())) {
                // Clamped at 0, so pressing up on the first page does nothing.
                top -= step;
                top = top < 0 ? 0 : top;
                if (!isSingleColumn()) {
                    if (getFirstColor() == getForeColor()
                            && getForeColor() == getThirdColor()) {
                        noKey = top + c >= msgs1.length;
                    } else {
                        String[][] items = buildItems(splitLines(msg));
                        noKey = top + c >= items.length;
                    }
                }
            } else if (isKeyPressed(getDownKey()) || isScrollDown()) {// 下排键
                top += step;
                if (getFirstColor() == getForeColor()
                        && getForeColor() == getThirdColor()) {
                    if (top + c - step >= msgs1.length) {
                        top -= step;
                    }
                } else {
                    String[][] items = buildItems(splitLines(msg));
                    if (top + c - step >= items.length) {
                        top -= step;
                    }
                }
                if (!isSingleColumn()) {
                    if (getFirstColor() == getForeColor()
                            && getForeColor() == getThirdColor()) {
                        noKey = top + c >= msgs1.length;
                    } else {
                        String[][] items = buildItems(splitLines(msg));
                        noKey = top + c >= items.length;
                    }
                }
            }

            if (getFirstColor() == getForeColor()
                    && getForeColor() == getThirdColor()) {// 默认信息栏
                drawBackground();
                boolean scroll = msgs1.length > c ? true : false;
                getGraphics().setColor(getForeColor());
                // With the default getInnerWidth, screen minus inner width is 25, so w is 5. Text
                // starts at x 10 without a scroll bar and at x 5 with one; the bar sits past the
                // inner width and is w + 2 = 7 pixels wide.
                int w = (getScreenWidth() - getInnerWidth()) / 5;
                for (int i = top; i < (top + c) && i < msgs1.length; ++i) {
                    if (scroll == false) {
                        getGraphics().drawString(msgs1[i],
                                getLeftMargin() + w * 2,
                                getContentTop()
                                + (getFontHeight() + 5) * (i - top) + 5,
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawScrollBar(getLeftMargin() + getInnerWidth() + w + 1 + 0,
                                getContentTop() + w, w + 2,
                                getInnerHeight() - w * 2, top, c,
                                msgs1.length);
                        getGraphics().drawString(msgs1[i], getLeftMargin() + w,
                                getContentTop()
                                + (getFontHeight() + 5) * (i - top) + 5,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }

                // The left label, drawn red, appears only when confirm is possible; otherwise the
                // left side is blank.
                if (noKey) {
                    drawLabels(bts[0], bts[1], 0xff0000, 0);
                } else {
                    showSoftKeys("", bts[1]);
                }
            } else {
                String[][] items = buildItems(splitLines(msg));
                drawBackground();
                boolean scroll = items.length > c ? true : false;
                getGraphics().setColor(getForeColor());
                int w = (getScreenWidth() - getInnerWidth()) / 5;
                for (int i = top; i < (top + c) && i < items.length; ++i) {
                    if (scroll == false) {
                        // buildItems stores colours as decimal strings, so they are parsed back
                        // here each frame.
                        getGraphics().setColor(Integer.parseInt(items[i][1]));
                        getGraphics().drawString(items[i][0], getLeftMargin() + w * 2, getContentTop() + (getFontHeight() + 5)
                                * (i - top) + 5, Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawScrollBar(getLeftMargin() + getInnerWidth() + w + 1 + 0,
                                getContentTop() + w, w + 2,
                                getInnerHeight() - w * 2, top, c, items.length);
                        getGraphics().setColor(Integer.parseInt(items[i][1]));
                        getGraphics().drawString(items[i][0], getLeftMargin() + w,
                                getContentTop()
                                        + (getFontHeight() + 5) * (i - top) + 5,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (noKey) {
                    drawLabels(bts[0], bts[1], 0xff0000, 0);
                } else {
                    showSoftKeys("", bts[1]);
                }
            }
            flushScreen();
        }
        return false;
    }
    /**
     * Lines are centred around the middle of the content area. It only ever returns true: either
     * after num frames when autoSkip is set, or on confirm when can is set. With both false it
     * never returns. The exit test runs before flushScreen, so num 10 flushes 10 frames.
     */
    private boolean showMessage(String msg, String[] bts, int num, boolean isBlock, boolean autoSkip, boolean can/*是否可取消*/) {// 按确认键或num帧后返回
        String[] msgs = splitTextWidth(msg, '|', getInnerWidth());
        int count = 0;

        for (;;) {
            getOffscreenGraphics();
            drawBackground();
            getGraphics().setColor(getForeColor());
            for (int i = 0; i < msgs.length && i < msgs.length; ++i) {
                // Vertical example: 3 lines, i = 0 gives an offset of -(3/2 - 0)*(fh + 5) = -(fh +
                // 5), so the block centres on the middle line.
                getGraphics().drawString(msgs[i],
                        getLeftMargin() + (getScreenWidth() - getInnerWidth()) / 2 + getInnerWidth() / 2,
                        getContentTop() + getInnerHeight() / 2 - ((msgs.length / 2) - i)
                                * (getFontHeight() + 5) - getFontHeight() / 2,
                        Graphics.TOP | Graphics.HCENTER);
            }
            showSoftKeys(bts[0], bts[1]);
            if (autoSkip && count >= num || can && isHandleBackKey()) {
                return true;
            }
            ++count;
            flushScreen();
        }
    }
    /**
     * Returns rows of {text, colour as decimal string}. Three segments get first, fore and third
     * colours; two segments use the firstAFG pair. With any other count, only msgs[0] is laid out,
     * in the fore colour.
     */
    private String[][] buildItems(String[] msgs) {
        String[][]/*<maxItem * maxCount>*/ items;
        if (msgs.length == 3) {// 三段文字各用一种颜色
            int[] colors = new int[]{getFirstColor(), getForeColor(), getThirdColor()};
            String[] first = splitTextWidth(msgs[0], '|', getInnerWidth());
            String[] second = splitTextWidth(msgs[1], '|', getInnerWidth());
            String[] third = splitTextWidth(msgs[2], '|', getInnerWidth());
            String[][] items1 = new String[first.length + second.length + third.length][2];
            int m = 0;

            // 给第一段文字设定颜色
            for (int i = 0; i < first.length; ++i) {
                items1[m][1] = Integer.toString(colors[0]);
                items1[m][0] = first[i];
                m++;
            }

            // 给第二段文字设定颜色
            for (int i = 0; i < second.length; ++i) {
                items1[m][1] = Integer.toString(colors[1]);
                items1[m][0] = second[i];
                ++m;
            }

            // 给第三段文字设定颜色
            for (int i = 0; i < third.length; ++i) {
                items1[m][1] = Integer.toString(colors[2]);
                items1[m][0] = third[i];
                ++m;
            }
            items = items1;
        } else if (msgs.length == 2) {// 两段文字
            int m = 0;
            int[] colors;

            if (firstAFG) {
                colors = new int[] { getFirstColor(), getForeColor() };
            } else {
                colors = new int[] { getForeColor(), getThirdColor() };
            }
            String[] first = splitTextWidth(msgs[0], '|', getInnerWidth());
            String[] second = splitTextWidth(msgs[1], '|', getInnerWidth());
            String[][] items1 = new String[first.length + second.length][2];

            // 给第一段文字设定颜色
            for (int i = 0; i < first.length; ++i) {
                items1[m][1] = Integer.toString(colors[0]);
                items1[m][0] = first[i];
                m++;
            }

            // 给第二段文字设定颜色
            for (int i = 0; i < second.length; ++i) {
                items1[m][1] = Integer.toString(colors[1]);
                items1[m][0] = second[i];
                ++m;
            }
            items = items1;

        } else {// 所有文字颜色一致
            int[] colors;
            colors = new int[] { getForeColor() };
            String[] data = splitTextWidth(msgs[0], '|', getInnerWidth());
            String[][] items1 = new String[data.length][2];
            int m = 0;
            for (int i = 0; i < data.length; ++i) {
                items1[m][1] = Integer.toString(colors[0]);
                items1[m][0] = data[i];
                m++;
            }
            items = items1;
        }
        return items;
    }

    private void showSoftKeys(String l, String r) {
        drawLabels(l, r, 0, 0);
    }

    /**
     * Blocks until confirm, since can is true and autoSkip is false.
     */
    private void showLimitReached(int costID) {
        showMessage(limitMessages[costID], new String[]{"确定", ""}, 0, false, false, true);
    }

    /**
     * Increments and saves before showing the message, so the count persists even if the message
     * loop never ends. Example: for an item with maxCounts 3, the first send makes the count 1 and
     * shows alternateTexts[i][0].
     */
    private void recordSent(int sentindex) {
        sentCounts[sentindex]++;
        saveState();
        showMessage(maxCounts[sentindex] == 0 ? alternateTexts[sentindex][0]
                : alternateTexts[sentindex][sentCounts[sentindex] - 1],
                new String[]{"确定", ""}, 0, false, false, true);
    }

    private String[] splitLines(String text) {
        return splitText(text, '|');
    }

    /**
     *
     * @param index 当前选定收费点
     */
    private boolean runPrompt(int index) {
        return runTextPage(null, itemTexts);
    }

    /**
     *
     * @param index 当前计费id
     */
    private boolean runCharge(int index) {
        for (;;) {
            boolean retval;
            switch (currentState) {
                case 0: // 显示计费信息 继续将转向发送步骤
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append(prefixText);
                    if (getFirstColor() != getForeColor()
                            || getForeColor() != getThirdColor()) {
                        if (prefixText != null
                                && !prefixText.equals("")) {
                            sb.append("|");
                        }
                    }
                    sb.append(getItemText(index));
                    // Each message counts as 1 yuan, so a fee of 2 with sentCount 0 reads
                    // "需支付信息费2元，需发送2条短信…已发送0条，还需发送2条短信。" The sentence contains one '|', so it
                    // forms two segments on its own.
                    sb.append("需支付信息费" + feePerItem[index] + "元，需发送"
                            + ((feePerItem[index] % 1 == 0 ? feePerItem[index]
                                    / 1 : feePerItem[index] / 1 + 1)) + "条短信，"
                            + 1
                            + "元/条（不含通信费）。|目前已发送"
                            + (sentCount / 1)
                            + "条，还需发送"
                            + ((feePerItem[index] / 1 - (sentCount / 1)))
                            + "条短信。");
                    if (getFirstColor() != getForeColor()
                            || getForeColor() != getThirdColor()) {
                        if (suffixText != null
                                && !suffixText.equals("")) {
                            sb.append("|");
                        }
                    }

                    sb.append(suffixText);
                    String s = sb.toString();
                    // firstAFG changes only when exactly one of prefix and suffix is non-empty;
                    // otherwise it keeps its previous value.
                    if (getFirstColor() != getForeColor()
                            || getForeColor() != getThirdColor()) {
                        if ((prefixText == null || prefixText
                                .equals(""))
                                && (suffixText != null && !suffixText
                                        .equals(""))) {
                            firstAFG = false;
                        } else if ((prefixText != null && !prefixText
                                .equals(""))
                                && (suffixText == null || suffixText
                                        .equals(""))) {
                            firstAFG = true;
                        }
                    }
                    // Confirming moves straight to state 2. Cancelling returns false and leaves
                    // currentState at 0.
                    if (runTextPage(s, itemTexts)) {
                        currentState = 2;
                        continue;
                    }
                    showEnableFailed();
                    retval = false;
                    return retval;
                }
                case 1: // 提示并等待，取消则重新开始。
                {
                    if (runPrompt(index))
                        currentState = 2;
                    else
                        currentState = 0; // 重新开始
                    continue;
                }
                case 2: { // 扣除已发送条数，不足时发送短信
                    int result;
                    // Example: sentCount 5 and fee 2 leaves sentCount 3, and the item is recorded
                    // as sent.
                    if (sentCount >= feePerItem[index]) {
                        sentCount = sentCount - feePerItem[index];
                        result = 0; // 已经收费
                    } else {
                        // Shows the sending text for 10 frames without waiting for a key.
                        showMessage("短信发送中...", new String[]{"", ""}, 10, false, true, false);
                        // getSendState is read twice. If it reports doneState both times, the flag
                        // is set false and then true, each after a short sleep.
                        if (getSendState() == doneState) {
                            pause(100);
                            setPendingFlag(false);
                        }
                        if (getSendState() == doneState) {
                            pause(100);
                            setPendingFlag(true);
                        }
                        result = 1;
                    }
                    switch (result) {
                        case 0: // 已经收费
                        {
                            recordSent(index);
                            currentState = idleState;
                            retval = true;
                            return retval;
                        }
                        case 1: // 发送数目不够
                        {
                            showEnableFailed();
                            currentState = idleState;
                            retval = false;
                            return retval;
                        }
                        case 2:
                        {
                            showMessage("信息发送成功！", new String[]{"确定", ""}, 0, false, false, true);
                            // 重新开始
                            currentState = 0;
                            continue;
                        }
                        default:
                            continue;
                    }
                }
                default:
                    continue;
            }
        }
    }

    private void showEnableFailed() {
        showMessage("功能开启失败！", new String[]{"确定", ""}, 0, false, false, true);
    }

    public abstract int getBottomBarHeight();
    public abstract int getLineSpacing();
    public abstract int getMaxTextLength();
    public abstract int getBackColor();
    public abstract int getForeColor();
    public abstract int getFirstColor();
    public abstract int getThirdColor();
    public abstract String[] getMenuItems();

    public abstract boolean isCancelled();
    public abstract boolean isSwapped();
    public abstract int getUpKey();
    public abstract int getDownKey();
    public abstract int getSendState();
    public abstract MIDlet getMidlet();

    // 方法便捷界面布置，默认实现
    public boolean hasSoftKeys() {
        return false;
    }
    public boolean hasMenu() {
        return false;
    }

    /**
     * Maps arguments onto slot costID: depossoft to itemIds, couose to itemVariants, titles to
     * alternateTexts, costWarin to limitMessages, costFloor to maxCounts, stockSize to feePerItem
     * and depossize to extraValues. It needs loadState's arrays first: the initial arrays have
     * length 0, so any call before then throws, and costID must be below 20.
     */
    public final void setItem(int costID, int depossoft, String[] couose, String[] titles,
            int costFloor, int stockSize, int depossize, String costWarin) {
        itemIds[costID] = depossoft;
        itemVariants[costID] = couose;
        alternateTexts[costID] = titles;
        limitMessages[costID] = costWarin;
        maxCounts[costID] = costFloor;
        feePerItem[costID] = stockSize;
        extraValues[costID] = depossize;
    }
    /**
     * Labels sit 5 pixels in from the bottom corners. isSwapped exchanges both text and colour
     * between the sides. A null label is skipped, while an empty string draws nothing visible.
     */
    public void drawLabels(String l, String r, int colorL, int colorR) {
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();

        int rightColor, leftColor;
        String left, right;
        if (isSwapped()) { // 交换软键位置
            rightColor = colorL;
            right = l;
            leftColor = colorR;
            left = r;
        } else {
            rightColor = colorR;
            leftColor = colorL;
            right = r;
            left = l;
        }

        if (left != null) {
            getGraphics().setColor(leftColor);
            getGraphics().drawString(left, 5, screenHeight + 0 - 5,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            getGraphics().setColor(rightColor);
            getGraphics().drawString(right, screenWidth + 0 - 5, screenHeight + 0 - 5,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * 给定分隔符，返回分隔开的字符串数组。
     */
    public abstract String[] splitText(String text, char separator);
    /**
     * Used with getInnerWidth, both to break lines at the separator and to wrap them to the given
     * width.
     */
    public abstract String[] splitTextWidth(String text, char separator, int width);
    public abstract void setPendingFlag(boolean flag);

    // 将发送记录以二进制写入记录存储。
    public final void saveState() {
        try {
            RecordStore rs = RecordStore.openStore(getStoreName(), true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            writeState(dos);
            dos.flush();
            byte[] buffer = baos.toByteArray();
            if (rs.getNumRecords() <= 0) {
                rs.addRecord(buffer, 0, buffer.length);
            } else {
                rs.setRecord(1, buffer, 0, buffer.length);
            }
            rs.closeStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public abstract void afterStateRead();
    public abstract void initItems();

    /**
     * 初始化计费参数，并从记录存储读取以前保存的信息。
     */
    public final void loadState() {
        itemIds = new int[20];
        itemVariants = new String[20][];
        alternateTexts = new String[20][];
        limitMessages = new String[20];
        maxCounts = new int[20];
        feePerItem = new int[20];
        extraValues = new int[20];

        initItems();
        prefixText = getHeaderText();
        suffixText = getFooterText();
        headerNote = getTitle();
        titleColorCode = getSubtitle();
        noteText = getNote();
        bottomBarHeight = getBottomBarHeight();
        lineGap = getLineSpacing();
        maxLength = getMaxTextLength();
        backColor = getBackColor();
        textColor = getForeColor();
        firstColor = getFirstColor();
        thirdColor = getThirdColor();
        itemTexts = null;
        menuItems = getMenuItems();
        sentCounts = new int[itemIds.length];
        sentCount = 0;

        // 有记录则读取，否则写入初始记录
        try {
            RecordStore rs = RecordStore.openStore(getStoreName(), true);
            if (rs.getNumRecords() > 0) {
                byte[] buffer = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                DataInputStream dis = new DataInputStream(bais);
                readState(dis);
                dis.close();
                bais.close();
            } else {
                saveState();
            }
            rs.closeStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Default: 8 + 36 = 44.
     */
    public int getContentTop() {
        return marginSize + titleHeight;
    }

    /**
     * @return 是否已经发送并完成计费
     */
    public boolean trySend(int index) {
        int nextState;

        if (index < 0) {
            showLimitReached(-index);
            nextState = 2;
        } else {
            System.out.println("ch_maxcount[costID]=" + maxCounts[index]);
            System.out.println("ch_count[costID]=" + sentCounts[index]);

            if (maxCounts[index] != 0 && sentCounts[index] >= maxCounts[index]) {// 达到计费上限
                showLimitReached(index);
                nextState = 2;
            } else {
                nextState = 0;
            }
        }
        boolean retval;

        switch (nextState) {
            case 0: // 进入计费流程。
            {
                retval = runCharge(index);
            }
            break;
            case 1: // 直接记录计费。
            {
                recordSent(index);
                retval = true;
            }
            break;
            case 2: // 到达上限。
            {
                showEnableFailed();
                retval = false;
            }
            break;
            default:
                retval = false;
                break;
        }
        return retval;
    }

    /**
     * Mirrors the top: a 320 px screen gives 320 - 36 - 8 = 276.
     */
    public int getContentBottom() {
        return getScreenHeight() - titleHeight - marginSize;
    }
    /**
     * The 25 reserved pixels hold runTextPage's text indent and scroll bar.
     */
    public int getInnerWidth() {
        return getScreenWidth() - 25;
    }
    /**
     * Example: 276 - 44 = 232 for a 320 px screen.
     */
    public int getInnerHeight() {
        return getContentBottom() - getContentTop();
    }
    public final String getItemText(int index) {
        // trySend refuses limited items whose count has reached maxCounts, so the index here stays
        // below maxCounts. itemVariants therefore needs that many entries.
        return (maxCounts[index] == 0) ? itemVariants[index][0] : itemVariants[index][sentCounts[index]];
    }
    public int getLeftMargin() {
        return 0;
    }
    /**
     * When true, runTextPage treats the text as fully shown and accepts confirm on the first
     * frame.
     */
    public boolean isSingleColumn() {
        return false;
    }

    public void drawBackground() {

        // 上下边栏底色
        getGraphics().setColor(0);
        // The top band is contentTop - margin = titleHeight tall. The bottom band below spans
        // screenHeight - contentBottom - margin, which also equals titleHeight.
        getGraphics().fillRect(0, 0, getScreenWidth(), getContentTop()
                - marginSize);
        getGraphics().fillRect(0, getContentBottom() + marginSize,
                getScreenWidth(),
                getScreenHeight() - getContentBottom() - marginSize);
        // Loaded on the first call only. If loading throws, the image stays null and the load is
        // tried again on the next call.
        if (logoImage == null) {
            try {
                logoImage = Image.loadFromFile("/" + "xsms_logo" + ".png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // 绘制logo
        int off = (titleHeight - logoImage.getHeight()) / 2;
        getGraphics().drawImage(logoImage, off, off, 0);

        // 边距区域
        getGraphics().setColor(197, 197, 197);
        // Grey margin strips sit just inside the two dark bands, each marginSize tall.
        getGraphics().fillRect(0, getContentTop() - marginSize,
                getScreenWidth(), marginSize);
        getGraphics().fillRect(0, getContentBottom(), getScreenWidth(),
                marginSize);
        // 框线
        getGraphics().setColor(65, 78, 70);
        getGraphics().drawLine(0, getContentTop() - marginSize + 2,
                getScreenWidth(),
                getContentTop() - marginSize + 2);
        getGraphics().drawLine(0, getContentBottom() + marginSize - 2,
                getScreenWidth(),
                getContentBottom() + marginSize - 2);
        getGraphics().setColor(140, 139, 138);
        getGraphics().drawLine(0, getContentTop() - marginSize + 4,
                getScreenWidth(),
                getContentTop() - marginSize + 4);
        getGraphics().drawLine(0, getContentBottom() + marginSize - 4,
                getScreenWidth(),
                getContentBottom() + marginSize - 4);
        // 背景
        getGraphics().setColor(0xffffff);
        // Only the content area between the margins is cleared to white.
        getGraphics().fillRect(0, getContentTop(),
                getScreenWidth(), getInnerHeight());

        getGraphics().setColor(0);

        getGraphics().drawRect(0, 0, getScreenWidth() - 1, getScreenHeight() - 1);
    }

    /**
     * Names the record store that saveState and loadState share.
     */
    public abstract String getStoreName();
    public abstract String getHeaderText();
    public abstract String getFooterText();
    public abstract String getTitle();
    /**
     * Its value is stored in titleColorCode by loadState.
     */
    public abstract String getSubtitle();
    public abstract String getNote();

}
