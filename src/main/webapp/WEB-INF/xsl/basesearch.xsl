<?xml version="1.0" encoding="UTF-8"?>
<!-- Mail search (form 89): the plain form view, with the area as a choice of all folders or the one chosen from
     the folder tree under foldername; its checkbox posts its own name. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="form.xsl"/>
  <xsl:template match="field[@type='area']">
    <input type="radio" name="area" value="allfolder" checked="checked"/>allfolder
    <input type="radio" name="area" value="selectfolder"/>selectfolder<br/>
  </xsl:template>
  <xsl:template match="field[@type='checkbox']">
    <label><xsl:value-of select="show"/><input type="checkbox" name="{@name}" value="{content}"/></label><br/>
  </xsl:template>
  <xsl:template match="field[@type='folderlist']">
    <label><xsl:value-of select="show"/>
      <select name="{@name}"><xsl:for-each select=".//name"><option value="{.}"><xsl:value-of select="."/></option></xsl:for-each></select>
    </label><br/>
  </xsl:template>
</xsl:stylesheet>
