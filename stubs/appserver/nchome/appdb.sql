-- Tables of the watched app's own database in the stand-in's data source (design), as the monitor's
-- reports read them: the product versions (BPR picks conf/bpr/5.x or 6.x by productcode 9801) and
-- the general ledger's vouchers (conf/bpr/6.x/gl.xml). startdb.sh runs it as user nc, and again
-- does no harm.
create table if not exists sm_product_version (productcode varchar(20) primary key, productname varchar(100), version varchar(20));
insert into sm_product_version values ('9801', 'UAP', '6.3'), ('2002', 'GL', '6.3') on conflict do nothing;
create table if not exists gl_voucher (pk_voucher varchar(20) primary key, year char(4), period char(2), totaldebit numeric(16,2), totalcredit numeric(16,2));
insert into gl_voucher values ('V001', '2026', '01', 100.00, 100.00), ('V002', '2026', '01', 250.50, 250.50), ('V003', '2026', '02', 80.00, 80.00) on conflict do nothing;
