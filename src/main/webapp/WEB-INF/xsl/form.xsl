<?xml version="1.0" encoding="UTF-8"?>
<!-- Form view: formxml/whichform/field (show = label, content = value, select = options) as an HTML form; a
     checkbox field (a data right of Right.addRightForm) is the two boxes cb#a#name (may access, ticked for n or y) and cb#m#name (may modify, ticked for y);
     a Query merged into the document is shown as a list. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="rs2Doc.xsl"/>
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/">
    <form method="post" name="form{formxml/whichform/@formid}">
      <xsl:apply-templates select="formxml/whichform/field"/>
      <input type="submit"/>
    </form>
    <xsl:apply-templates select="//Query"/>
  </xsl:template>
  <xsl:template match="field[@type='titlemsg']"><h2><xsl:value-of select="show"/></h2></xsl:template>
  <xsl:template match="field[@type='errmessage']"><p class="error"><xsl:value-of select="show"/></p></xsl:template>
  <xsl:template match="field[@type='hidden']"><input type="hidden" name="{@name}" value="{content}"/></xsl:template>
  <xsl:template match="field">
    <label><xsl:value-of select="show"/>
      <xsl:choose>
        <xsl:when test="@type='select'">
          <select name="{@name}">
            <xsl:for-each select="select/show"><option value="{@value}"><xsl:if test="@value=../../content"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="."/></option></xsl:for-each>
            <xsl:for-each select="select/showuser"><option value="{@user_id}"><xsl:value-of select="."/></option></xsl:for-each>
          </select>
        </xsl:when>
        <xsl:when test="@type='radio'">
          <xsl:for-each select="select/show"><input type="radio" name="{../../@name}" value="{@value}"/><xsl:value-of select="."/></xsl:for-each>
        </xsl:when>
        <xsl:when test="@type='checkbox'">
          <input type="checkbox" name="cb#a#{@name}"><xsl:if test="content!=''"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
          <input type="checkbox" name="cb#m#{@name}"><xsl:if test="content='y'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
        </xsl:when>
        <xsl:otherwise><input type="{@type}" name="{@name}" value="{content}"/></xsl:otherwise>
      </xsl:choose>
    </label><br/>
  </xsl:template>
</xsl:stylesheet>
