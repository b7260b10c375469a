/*
 * Holds four ordered strings, first to fourth, each public, null until set and reachable through a
 * plain getter and setter.
 */
package app.model;

public class TextBundle {
	public String first,second,third,fourth;
	public TextBundle() {
		
	}
	public String getFourth() {
		return fourth;
	}
	public String getThird() {
		return third;
	}
	public String getSecond() {
		return second;
	}
	public String getFirst() {
		return first;
	}
	public void setFourth(String fourth) {
		this.fourth = fourth;
	}
	public void setThird(String third) {
		this.third = third;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public void setFirst(String first) {
		this.first = first;
	}
}
