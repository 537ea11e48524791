package evriro.gsqlparser;

/**
 * The SQL dialects that have a lexer here.
 */
enum EDbVendor {
    dbvmssql, dbvmdx, dbvteradata
}
