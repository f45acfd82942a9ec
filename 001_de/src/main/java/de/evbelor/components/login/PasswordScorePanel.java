package de.evbelor.components.login;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class PasswordScorePanel extends JPanel {
	public final static int MAX_BAR_HEIGHT = 10;
	
	double score = 0;
	
	
	public PasswordScorePanel(){
		super();
		setOpaque(true);
	}
	
	/**
	 * Sets the score from 0 (red) over 0.5 (yellow) to 1 (green). Up to 0.5 the bar is painted in the left half,
	 * above 0.5 the left half is filled and the bar continues from the center up to the score point.
	 * @param score the password score
	 */
	public void setScore(double score){
		this.score = score;
		repaint();
	}
	
	public double getScore(){
		return score;
	}
	

	protected void paintComponent(Graphics g) {
    	super.paintComponent(g);
    	int center = getWidth()/2;
    	int y = (Math.max(getHeight(), MAX_BAR_HEIGHT) - MAX_BAR_HEIGHT)/2;
    	Graphics2D g2 = (Graphics2D) g;
    	g2.setPaint(new GradientPaint(0, 0,    Color.RED, 
    			center, 0, Color.YELLOW)); 
    	if (score<=0.5){
    		g2.fillRect(0, y, (int)((center-5)*score*2)+5, MAX_BAR_HEIGHT);
    	} else {
    		g2.fillRect(0, y, center, MAX_BAR_HEIGHT);
    		g2.setPaint(new GradientPaint(center, 0,    Color.YELLOW, 
	    			 getWidth(), 0, Color.GREEN)); 
    		g2.fillRect(center, y, (int)((center)*(score-0.5)*2), MAX_BAR_HEIGHT);
    	}
    }
}
