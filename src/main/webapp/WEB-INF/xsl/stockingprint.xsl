<?xml version="1.0" encoding="UTF-8"?>
<!-- Printed sales order: its order, commodity, service and accounting lists in the plain list view. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="rs2Doc.xsl"/>
</xsl:stylesheet>
