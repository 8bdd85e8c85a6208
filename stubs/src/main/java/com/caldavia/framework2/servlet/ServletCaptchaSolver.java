/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.resource.ResServlet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

/**
 * Replies with a PNG of a random code and keeps the code in the session under
 * getCaptchaSessionName().
 */
public abstract class ServletCaptchaSolver<RC extends ResServlet> extends ServletSolver {

    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXY3456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final RC res;

    public ServletCaptchaSolver(RC res) {
        this.res = res;
    }

    protected abstract String getCaptchaSessionName();

    @Override
    protected void doSolve() throws IOException {
        StringBuilder code = new StringBuilder();
        BufferedImage image = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 36);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
            g.drawLine(RANDOM.nextInt(100), RANDOM.nextInt(36), RANDOM.nextInt(100), RANDOM.nextInt(36));
        }
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        for (int i = 0; i < 4; i++) {
            char c = CHARS.charAt(RANDOM.nextInt(CHARS.length()));
            code.append(c);
            g.setColor(new Color(RANDOM.nextInt(150), RANDOM.nextInt(150), RANDOM.nextInt(150)));
            g.drawString(String.valueOf(c), 8 + i * 22, 26 + RANDOM.nextInt(6) - 3);
        }
        g.dispose();
        res.setSession(getCaptchaSessionName(), code.toString());
        HttpServletResponse response = res.getResponse();
        response.setContentType("image/png");
        response.setHeader("Cache-Control", "no-store");
        ImageIO.write(image, "png", response.getOutputStream());
    }
}
