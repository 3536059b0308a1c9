package beldetia.jep;

import java.util.Arrays;

/**
 * CTFunctionData is a JavaBean providing access to JEP function related data.
 */
public class CTFunctionData {
  
  /**
   * Type codes for setFunctionType. The field defaults to 0, which equals FUNCTION, so an instance
   * whose type is never set reports FUNCTION.
   */
  public static int FUNCTION             = 0;
  public static int PLUGIN_FUNCTION      = 1;
  public static int MATCH_FUNCTION       = 2;
  public static int DISSIMILARITY_FUNCTION = 3;
  
  private int functionType;
  
  private String   name               = null;
  /**
   * Array setters store the caller's array itself, not a copy, so later changes to that array show
   * through the getters.
   */
  private String[] aliases            = null;
  private UserParam[] userParams      = null; 
  private String   returnType         = null;
  private String[] categories         = null;
  private String   description        = null;
  private String   returnValue        = null;
  private String   parameters         = null;
  private String   generalExample     = null;  
  private String   moleculeContextExample = null;  
  private String   reactionContextExample    = null;
  
  private String   usersGuideURL      = null;
  
  /**
   * 
   * @return the function type
   */
  public int getFunctionType() {
    return functionType;
  }

  /** 
   * Set the function type
   * @param functionType a function type identifier like CTFunctionData.PLUGIN_FUNCTION
   */
  
  public void setFunctionType(int functionType) {
    this.functionType = functionType;
  }
  
  /** 
   * Get the name for the corresponding JEP function.
   * @return name
   */
  public String getName() {
    return name;
  }
  
  /** 
   * Set the name for the corresponding JEP function.
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }
  
  /** 
   * Get the String array of possible aliases for the corresponding JEP function.
   * @return the String array of aliases
   */
  public String[] getAliases() {
    return aliases;
  }
  
  /**
   * Set the String array of possible aliases for the corresponding JEP function.
   * @param aliases the String array of aliases
   */
  public void setAliases(String[] aliases) {
    this.aliases = aliases;
  }
  
  /** 
   * Get the array of user parameters for the corresponding JEP function.
   * @return the array of user parameters
   */
  public UserParam[] getUserParams() {
    return userParams;
  }
  
  /** 
   * Set the array of user parameters for the corresponding JEP function.
   * @param userParams the array of user parameters
   */
  public void setUserParams(UserParam[] userParams) {
    this.userParams = userParams;
  }

  /** 
   * Get the return type of the corresponding JEP function.
   * @return the formated return type of the corresponding JEP function
   */
  public String getReturnType() {
    return returnType;
  }
  
  /** 
   * Set the return type of the corresponding JEP function.
   * @param returnType the formated return type
   */
  public void setReturnType(String returnType) {
    this.returnType = returnType;
  }
  
  /**
   * Returns the categories as String array where the function relates to.
   * @return The categories.
   */
  public String[] getCategories() {
    return categories;
  }

  /**
   * Set categories where the corresponding JEP function relates to.
   * @param categories The categories to set.
   */
  public void setCategories(String[] categories) {
    this.categories = categories;
  }
  
  /** 
   * Get the description for the corresponding JEP function.
   * @return description
   */
  public String getDescription() {
    return description;
  }
  
  /** 
   * Set the description for the corresponding JEP function.
   * @param description
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /** 
   * Get the return value for the corresponding JEP function.
   * @return the toString()-ed return value
   */
  public String getReturnValue() {
    return returnValue;
  }
  
  /** 
   * Set the return value for the corresponding JEP function.
   * @param returnValue the toString()-ed return value
   */
  public void setReturnValue(String returnValue) {
    this.returnValue = returnValue;
  }
 
  /**
   * Get the parameter list and parameter descriptions for the corresponding JEP function.
   * @return the formated parameter list and parameter descriptions
   */
  public String getParameters() {
   return parameters;
  }
  
  /** 
   * Set the parameter list and parameter descriptions for the corresponding JEP function.
   * @param parameters the formated parameter list and parameter descriptions
   */
  public void setParameters(String parameters) {
    this.parameters = parameters;
  }
  
  /** 
   * Get the generalExample for the corresponding JEP function.
   * @return the generalExample
   */
  public String getGeneralExample() {
    return generalExample;
  }
  
  /** 
   * Set the generalExample for the corresponding JEP function.
   * @param generalExample
   */
  public void setGeneralExample(String generalExample) {
    this.generalExample = generalExample;
  }
  
  /**
   * Get the moleculeContextExample for the corresponding JEP function.
   * @return the moleculeContextExample
   */
  public String getMoleculeContextExample() {
    return moleculeContextExample;
  }
  
  /**
   * Set the moleculeContextExample for the corresponding JEP function.
   * @param moleculeContextExample
   */
  public void setMoleculeContextExample(String moleculeContextExample) {
    this.moleculeContextExample = moleculeContextExample;
  }
  
  /** 
   * Get the reactionContextExample for the corresponding JEP function.
   * @return the reactionContextExample
   */
  public String getReactionContextExample() {
    return reactionContextExample;
  }
  
  /** 
   * Set the reactionContextExample for the corresponding JEP function.
   * @param reactionContextExample
   */
  public void setReactionContextExample(String reactionContextExample) {
    this.reactionContextExample = reactionContextExample;
  }
  
  /**
   * Returns the usersGuideURL.
   * @return The usersGuideURL.
   */
  public String getUsersGuideURL() {
    return usersGuideURL;
  }

  /**
   * Set the URL pointing to a documentation where the function is described.
   * @param usersGuideURL The usersGuideURL to set.
   */
  public void setUsersGuideURL(String usersGuideURL) {
    this.usersGuideURL = usersGuideURL;
  }
  
  /**
   * Get the stored information as a String, one field per line.
   * The parameters and the users guide URL are not included.
   * @return the formated field values
   */
  public String toString() {
    
    // Each field goes on its own line, the last one included, in a fixed order. Null strings print
    // as "null". Arrays go through Arrays.toString, so {"a","b"} prints "Aliases=[a, b]" and a
    // null array prints "Aliases=null". UserParams elements use their own toString.
    String ret = "";
    
    ret += "FunctionType=" + functionType      + "\n";
    ret += "Name="         + name              + "\n";
    ret += "Aliases="      + Arrays.toString(aliases) + "\n";    
    ret += "ReturnType="   + returnType        + "\n";
    ret += "UserParams="   + Arrays.toString(userParams) + "\n";    
    ret += "Categories="   + Arrays.toString(categories) + "\n";    
    ret += "Description="  + description       + "\n";    
    ret += "ReturnValue="  + returnValue       + "\n";
    ret += "GeneralExample="   + generalExample        + "\n";    
    ret += "MoleculeContextExample=" + moleculeContextExample + "\n";
    ret += "ReactionContextExample="    + reactionContextExample    + "\n";    
 
    return ret;
  }

}
