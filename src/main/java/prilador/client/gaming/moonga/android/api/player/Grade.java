/*
 * Plain holder of a grade name with stage and progress counters that start at 0; NO_GRADE is one
 * shared instance whose name is empty.
 */
package prilador.client.gaming.moonga.android.api.player;

public class Grade {
	
	public static final Grade NO_GRADE = new Grade("");
	
  private String gradeName = "";
  private int gradeStage = 0;
  private int gradeProgress = 0;
  
  public Grade(String gradeName)
  {
  	this.gradeName = gradeName;
  }
  
  public void setGradeName(String gradeName) { this.gradeName = gradeName; }
  public String getGradeName() { return this.gradeName; }
  
  public int getGradeStage() { return gradeStage; }
  public void setGradeStage(int gradeStage) { this.gradeStage = gradeStage; }
  
  public int getGradeProgress() { return gradeProgress; }
  public void setGradeProgress(int gradeProgress) { this.gradeProgress = gradeProgress; }
  
}
