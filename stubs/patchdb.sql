-- Stand-in of the patch database that the nvd_* SQL reads: the tables and columns those queries
-- use, in schema dbo, for H2 in MSSQLServer mode. config.xml's DB_URL runs this script when a
-- connection opens; dates are text as yyyyMMdd..., return codes are numbers.
CREATE SCHEMA IF NOT EXISTS dbo;
SET SCHEMA dbo;
CREATE TABLE IF NOT EXISTS nvd_bulletin (nvd_zobjname VARCHAR(64), nvd_name VARCHAR(64), nvd_title VARCHAR(255),
  nvd_url VARCHAR(255), nvd_source VARCHAR(64), nvd_vendor VARCHAR(64), nvd_revised VARCHAR(32), nvd_ctime VARCHAR(32),
  nvd_alldata VARCHAR(1));
CREATE TABLE IF NOT EXISTS nvd_patch (nvd_zobjname VARCHAR(64), nvd_bulletin VARCHAR(64), nvd_release VARCHAR(64),
  nvd_patchsig VARCHAR(64), nvd_reboot VARCHAR(1), nvd_superced VARCHAR(1));
CREATE TABLE IF NOT EXISTS nvd_patchsig (nvd_zobjname VARCHAR(64));
CREATE TABLE IF NOT EXISTS nvd_product (nvd_zobjname VARCHAR(64), nvd_otype VARCHAR(64));
CREATE TABLE IF NOT EXISTS nvd_sp (nvd_zobjname VARCHAR(64), nvd_otype VARCHAR(64));
CREATE TABLE IF NOT EXISTS nvd_release (nvd_zobjname VARCHAR(64), nvd_product VARCHAR(64), nvd_sp VARCHAR(64));
CREATE TABLE IF NOT EXISTS nvd_de2pr (nvd_zobjdev VARCHAR(64), nvd_zobjname VARCHAR(64), nvd_zobjdomn VARCHAR(16),
  nvd_zobjclas VARCHAR(16), nvd_zobjrc INT);
CREATE TABLE IF NOT EXISTS nvd_de2re (nvd_zobjdev VARCHAR(64), nvd_zobjname VARCHAR(64), nvd_zobjdomn VARCHAR(16),
  nvd_zobjclas VARCHAR(16), nvd_zobjrc INT);
CREATE TABLE IF NOT EXISTS nvd_de2pa (nvd_zobjdev VARCHAR(64), nvd_zobjname VARCHAR(64), nvd_zobjdomn VARCHAR(16),
  nvd_zobjclas VARCHAR(16), nvd_zobjrc INT, nvd_zobjdate VARCHAR(32));
